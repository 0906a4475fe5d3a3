/*
 * Opens and closes management sessions with a device for the command-line tool. connectRPC and
 * connectRPCSecure build an RpcSessionObjectImpl; the secure variant first reads the clu account
 * password from a users file in the directory named by a system property. connectRMI logs in
 * through LoginApi and then checks the device's agent type against the requested type. Each
 * connect method prints progress to stderr when verbose, and disconnect logs out a session
 * returned by them.
 */
package com.lorsaza.management.clu.util;

import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.auth.SmUserValidator;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;

import org.apache.log4j.Logger;

public class ConnectUtils
{
    private static Logger logcat = Logger.getLogger(ConnectUtils.class);

    /**
     * Used both as the RPC user name and as the section key that CluUserValidator reads the
     * password from.
     */
    public static final String CLU_NAME = "clu";
    /**
     * Joined to the data path from the com.lorsaza.filemanager.defaultPath system property to
     * locate the users file.
     */
    public static final String USERS_FILE_NAME = "prpc.usr";

    public static SessionObject connectRPC(String host, int port, boolean verbose)
    throws WrapperException, InvliadDeviceTypeException
    {
        SessionObject session = null;
        try
        {
            if (verbose)
                System.err.print("connecting to device ... ");

            // Any exception from building the session is logged, reported as "failed" when
            // verbose, and rethrown wrapped in WrapperException.
            session = new RpcSessionObjectImpl("CLU", host, port, 600000, false, true);
            if (verbose)
                System.err.println("done");
        }
        catch (Exception e)
        {
            logcat.error("failed to connect using RPC", e);
            if (verbose)
                System.err.println("failed");
            throw new WrapperException(e);
        }
        return session;
    }

   
    public static SessionObject connectRPCSecure (String host, int port, boolean verbose)
    throws WrapperException, InvliadDeviceTypeException
    {
        SessionObject session = null;
        try
        {
            if (verbose)
            {
                System.err.print("connecting to device ... ");
            }
            
            String dataPath = System.getProperty("com.lorsaza.filemanager.defaultPath");
            String userFileName = dataPath + File.separator + USERS_FILE_NAME;
            
            
            
            // The password is looked up before the session is built, so a users file without a clu
            // password stops the connection attempt with no network call.
            CluUserValidator ufv = new CluUserValidator(userFileName);
            if (ufv == null || ufv.getPassword(CLU_NAME) == null)
            {
                logcat.error("failed to connect using RPC - failed to load user info from the file");
                if (verbose)
                    System.err.println("failed");
                throw new WrapperException(new Exception ("failed to connect using RPC - failed to load user info from the file"));
            }
            String rpcPasswd = ufv.getPassword(CLU_NAME);
            // Same arguments as the plain RPC session, plus the clu user name, the loaded password
            // and a trailing numeric argument.
            session = new RpcSessionObjectImpl("CLU", host, port, 600000, false, true, CLU_NAME, rpcPasswd, 15);
            if (verbose)
            {
                System.err.println("done");
            }
            
            
        }
        catch (Exception e)
        {
            // The WrapperException thrown for a missing password is caught here too, so it is
            // logged a second time and wrapped again.
            logcat.error("failed to connect using RPC", e);
            if (verbose)
                System.err.println("failed");
            throw new WrapperException(e);
        }
        return session;
    }

    static class CluUserValidator extends SmUserValidator
    {
        public CluUserValidator(String filePath)
        {
            super (filePath);
        }
        
        public String getPassword (String username) 
        {
            // Ignores its argument and reads the password parameter of the CLU_NAME section,
            // returning null when that parameter is absent.
            return usersFile.encFile.getStringParam(CLU_NAME, "password", null);
        }
    }
    
    public static SessionObject connectRMI(String host, String password, int port, String service, int type, boolean verbose)
    throws WrapperException, InvliadDeviceTypeException
    {
        logcat.error("connecting via RMI is not supported !!!!", new Exception());
        LoginApi login = LoginApiFactory.createLoginApi();
        logcat.debug("connecting to device");
        if (verbose)
            System.err.print("connecting to device ... ");
        SessionObject session = login.login(host,"admin",password, port, service);
        // The agent type returned by the agent API is cast to String before the type checks below.
        String agentType = (String) AgentApiFactory.createAgentApi(session).getAgentType();
        // type 1000 expects an SE device, type 1001 an SM device
        if (type == 1000 && !agentType.startsWith("SE"))
        {
            // The session is logged out before the exception is thrown, so a device of the wrong
            // type is not left with an open session.
            session.logout();
            throw new InvliadDeviceTypeException(agentType + "!=" + "SE");
        }
        // SM must match exactly, whereas SE only needs to be a prefix of the agent type.
        if (type == 1001 && !agentType.equals("SM"))
        {
            session.logout();
            throw new InvliadDeviceTypeException(agentType + "!=" + "SM");
        }
        if (verbose)
            System.err.println("done");
        return session;
    }
    
    public static void disconnect(SessionObject so, boolean verbose)
    {
        // Skips a null session and any session whose state is not 0.
        if (so != null && so.getState() == 0)
        {
            logcat.debug("disconnecting from device");
            if (verbose)
                System.err.print("disconnecting from device ... ");
            so.logout();
            if (verbose)
                System.err.println("done");
            // Pauses briefly after logout; an interruption during the pause is ignored.
            try { Thread.sleep(50); } catch (Exception e){}
        }
    }
}
