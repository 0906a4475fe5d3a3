/*
 * Creates a LoginApiImpl, which takes no dispatcher and no session.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.agent.LoginApiImpl;

public class LoginApiFactory
{
	public static LoginApi createLoginApi()
	{
		return new LoginApiImpl();
	}
}
