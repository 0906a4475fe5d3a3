package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The files of the device an agent runs on, by their absolute paths there: a File whose mkdirs
 * is done on the device, and streams that read and write the device's file.
 */
public interface FileAndStreamOperationsApi
{
	Object getAbsoluteRemoteFile(String path) throws WrapperException;
	Object getAbsoluteOutputStream(String path) throws WrapperException, FileNotFoundException;
	Object getAbsoluteInputStream(String path) throws WrapperException, FileNotFoundException;
	void disposeOfRemoteFile(File file) throws WrapperException;
}
