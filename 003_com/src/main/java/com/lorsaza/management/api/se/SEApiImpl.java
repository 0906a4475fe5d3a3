package com.lorsaza.management.api.se;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.ApiDispatcher;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

public class SEApiImpl extends BaseApi implements SEApi
{
	public SEApiImpl(ApiDispatcher dispatcher)
	{
		super(dispatcher);
	}

	public Object getFreeDiskSpace() throws WrapperException
	{
		return invoke(MBeanNames.FILE_MANAGER, "getFreeDiskSpace", new Object[0], new String[0]);
	}
}
