/*
 * Starts bulk import, removal and export of subscriber data through files on the SMM MBean, and
 * reads back how the last run went. The file operations return nothing. A caller learns the
 * outcome from getImportExportProgress and from the element and error totals of the last run.
 */
package com.lorsaza.management.api.smm;

import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.ssu.SSUApi;

/**
 * SSUApi over a dispatcher: each call is the operation of the same name on the SMM MBean.
 */
public class SSUApiImpl extends BaseApi implements SSUApi
{
	public SSUApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public long getDBSize() throws WrapperException
	{
		// The reply is read through Number rather than a fixed wrapper class, so any numeric reply
		// converts. The other getters follow the same pattern.
		return ((Number) invoke(MBeanNames.SMM, "getDBSize", new Object[0], new String[0])).longValue();
	}

	public void importFromFile(String fileName, boolean validateOnly, String format, String resultsFileName, String encoding,
		boolean additiveMapping) throws WrapperException
	{
		// The two flags travel as Boolean values declared as "boolean", in the second and sixth
		// positions. The signature must list the types in the same order as the values.
		invoke(MBeanNames.SMM, "importFromFile",
			new Object[] { fileName, Boolean.valueOf(validateOnly), format, resultsFileName, encoding, Boolean.valueOf(additiveMapping) },
			new String[] { STRING_CLASS_NAME, "boolean", STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, "boolean" });
	}

	public void removeFromFile(String fileName, boolean validateOnly, String format, String resultsFileName, String encoding)
		throws WrapperException
	{
		// The same shape as the import call minus the additive flag, so five parameters in all.
		invoke(MBeanNames.SMM, "removeFromFile",
			new Object[] { fileName, Boolean.valueOf(validateOnly), format, resultsFileName, encoding },
			new String[] { STRING_CLASS_NAME, "boolean", STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME });
	}

	public void exportToFile(String fileName, String format, String prefix, String domain, String resultsFileName, String encoding,
		boolean dynamic, String mappingType) throws WrapperException
	{
		// Eight parameters: six strings, then the dynamic flag as "boolean", then the mapping type
		// as a string.
		invoke(MBeanNames.SMM, "exportToFile",
			new Object[] { fileName, format, prefix, domain, resultsFileName, encoding, Boolean.valueOf(dynamic), mappingType },
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME,
				"boolean", STRING_CLASS_NAME });
	}

	public int getLastImportExportTotalElements() throws WrapperException
	{
		return ((Number) invoke(MBeanNames.SMM, "getLastImportExportTotalElements", new Object[0], new String[0])).intValue();
	}

	public int getLastImportExportTotalErrors() throws WrapperException
	{
		return ((Number) invoke(MBeanNames.SMM, "getLastImportExportTotalErrors", new Object[0], new String[0])).intValue();
	}

	public double getImportExportProgress() throws WrapperException
	{
		// doubleValue keeps any fractional part of the reply.
		return ((Number) invoke(MBeanNames.SMM, "getImportExportProgress", new Object[0], new String[0])).doubleValue();
	}
}
