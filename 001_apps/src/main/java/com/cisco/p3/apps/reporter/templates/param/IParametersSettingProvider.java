package com.cisco.p3.apps.reporter.templates.param;

/**
 * Holds string settings of template parameters by parameter name.
 */
public interface IParametersSettingProvider {

   public String[] getParamNames();

   public boolean hasSetting(String paramName);

   public String getSetting(String paramName);
}
