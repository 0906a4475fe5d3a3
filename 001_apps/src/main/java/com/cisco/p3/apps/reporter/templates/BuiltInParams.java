/*
 * Appends a bordered "Title" parameter group with id 0 to a template. The group always holds an
 * EDIT parameter titleText (id 100) that defaults to the template's name. It also gets a BOOL
 * parameter showSce (id 101, default "false"), but only when the template already has a parameter
 * named "seip". Both parameters are optional.
 */
package com.cisco.p3.apps.reporter.templates;

import com.cisco.p3.apps.reporter.templates.param.ParamGroup;
import com.cisco.p3.apps.reporter.templates.param.Parameter;
import com.cisco.p3.apps.reporter.templates.param.ParameterFactory;

public class BuiltInParams {

  public static void addBuiltInParams(Template t) {
    ParamGroup pg = createTitleParamGroup();
    pg.addParameter(createTitleTextParam(t.getName()));
    if (t.getParamForName("seip") != null) { // have IP
      pg.addParameter(createShowSceOnTitleParam());
    }
    t.addParamGroup(pg);
  }
  
  private static Parameter createParam(String t) {
    try {
      return ParameterFactory.newInstance(t);
    } catch (InstantiationException e) {
      // The factory's checked InstantiationException is rethrown unchecked, so callers of
      // addBuiltInParams need not handle it.
      throw new RuntimeException("should never happen", e);
    }
  }

  
  private static Parameter createShowSceOnTitleParam() {
    Parameter p = createParam("BOOL");
    p.setId(101); // id is 101
    p.setName("showSce");
    p.setDescription("Show SCE on title");
    p.setDefaultval("false");
    p.setMandatory(false);
    return p;
  }
  
  private static ParamGroup createTitleParamGroup() {
    ParamGroup pg = new ParamGroup();
    pg.setCaption("Title");
    pg.setId(0);
    pg.setBorder(true);
    return pg;
  }

  private static Parameter createTitleTextParam(String title) {
    Parameter p = createParam("EDIT");
    p.setId(100); // id is 100
    p.setName("titleText");
    p.setDescription("Text");
    p.setDefaultval(title);
    p.setMandatory(false);
    return p;
  }
 
}
