/*
 * Renders a Velocity template string through one lazily built engine that every caller shares.
 * createStandardContext builds the context a template sees: the repository's parsed static context
 * when one exists, the current database server, the shared VelocityTools, empty outputs,
 * parameters and converters maps, repository preference values, and one-letter aliases for these.
 * parse then prepends the template's preamble, normalises line endings, evaluates against that
 * context and returns the context together with the produced text. Whichever call first builds the
 * engine fixes its resource path.
 */
package com.cisco.p3.apps.reporter.velocity;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.prefs.RepositoryPreference;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;
import com.cisco.p3.apps.reporter.templates.repository.RepositoriesManager;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Assert;

/**
 * Parser building the entire velocity content
 */
public class VelocityParser
{
  /**
   * Single logger instance, handed to the engine when the engine is created.
   */
  static VelocityLogger velocityLogger = new VelocityLogger();
  private static VelocityEngine singletonVelocityEngine = null;

  /**
   * With a Template, its full preamble is placed before the body so that whatever the preamble
   * declares applies to it, and the default resource path is the repository's global macro library
   * folder; without one the path defaults to ".". The path only takes effect on the first call,
   * because later calls reuse the existing engine.
   */
  public static VelocityOutcome parse(VelocityContext context, String template, Template t,
      String resourcePath) throws Exception
  {
    String fullTemplate = template;
    String path;
    if (t != null)
    {
      fullTemplate = t.getFullPreamble() + "\n" + template; //$NON-NLS-1$
      if (resourcePath == null)
      {
        path = t.getGroup().getRepository().getVMGlobalLibraryLocation().getAbsolutePath();
      }
      else
      {
        path = resourcePath;
      }
    }
    else
    {
      fullTemplate = template;
      if (resourcePath == null)
      {
        path = "."; //$NON-NLS-1$
      }
      else
      {
        path = resourcePath;
      }
    }

    // Converts CRLF to LF so that templates saved with Windows line endings render the same as LF
    // ones.
    fullTemplate = fullTemplate.replaceAll("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

    VelocityEngine vengine = getSingletonVelocityEngineInstance(path);

    StringWriter resultWriter = new StringWriter();

    // The template name serves as the log tag in Velocity's messages; it is empty when no template
    // is given.
    vengine.evaluate(context, resultWriter, t == null ? "" : t.getName(), fullTemplate); //$NON-NLS-1$
    String resultTemplate = resultWriter.toString();
    // Returns the same context object that was evaluated, so callers can read values the template
    // stored in it during evaluation.
    VelocityOutcome vo = new VelocityOutcome(context, resultTemplate);
    return vo;
  }

  // The engine is created once; the resource path of the first call is kept
  private static synchronized VelocityEngine getSingletonVelocityEngineInstance(String resourcePath)
      throws Exception
  {
    // Synchronized so that concurrent first calls build and initialise only one engine; the field
    // is assigned only after init succeeds, so a failed init leaves it null and the next call
    // tries again.
    VelocityEngine vengine = singletonVelocityEngine;
    if (vengine == null)
    {
      vengine = new VelocityEngine();

      vengine.setProperty(VelocityEngine.RUNTIME_LOG_LOGSYSTEM, velocityLogger);

      vengine.setProperty("file.resource.loader.path", resourcePath); //$NON-NLS-1$

      // With caching off, files under the resource path are read again each time they are loaded,
      // so edits are picked up without a restart.
      vengine.setProperty("file.resource.loader.cache", Boolean.FALSE); //$NON-NLS-1$

      vengine.setProperty("velocimacro.messages.on", Boolean.FALSE); //$NON-NLS-1$
      // Lets #set assign null instead of leaving the old value in place; velocimacro info messages
      // are turned off on the line above.
      vengine.setProperty("directive.set.null.allowed", Boolean.TRUE); //$NON-NLS-1$

      vengine.init();
      singletonVelocityEngine = vengine;
    }
    return vengine;
  }

  public static VelocityContext createStandardContext()
  {
    return createStandardContext(null);
  }

  /**
   * Without a template, or when the repository has not prepared its static context, the result
   * starts empty. Otherwise it wraps the parsed static context, so lookups fall through to the
   * static values while every put lands in the new outer context, leaving the shared static
   * context unchanged.
   */
  public static VelocityContext createStandardContext(Template t)
  {
    VelocityContext c = null;
    if (t == null)
    {
      c = new VelocityContext();
    }
    else
    {
      ITemplateRepository rep = t.getGroup().getRepository();
      if (rep.isNotInitializedStatic())
      {
        c = new VelocityContext();
      }
      else
      {
        VelocityContext parsedStaticContext = rep.getParsedStaticContext();
        Assert.isNotNull(parsedStaticContext,
            "Repository says there's a parsed static, but null returned"); //$NON-NLS-1$
        c = new VelocityContext(parsedStaticContext);
      }
    }
    // These standard keys are put on the outer context, so they shadow any static values with the
    // same names.
    c.put("_template", t);
    c.put("_database", ReporterPlugin.getDefault().getDatabasesManager().getCurrentDbServer());
    // The same VelocityTools object is returned for every context, so its temporary-identifier
    // counter keeps running across renders.
    c.put("tools", VelocityTools.newInstance());
    c.put("outputs", new HashMap());
    c.put("parameters", new HashMap());
    c.put("converters", new HashMap());

    if (t != null)
    {
      insertPreferencesValsToContext(c, t);
    }

    // additional shortcut aliases
    c.put("t", c.get("tools"));
    c.put("o", c.get("outputs"));
    c.put("p", c.get("parameters"));
    c.put("c", c.get("converters"));
    c.put("r", c.get("preferences"));
    return c;
  }

  /**
   * Reads each repository preference from the plugin preference store under the key
   * RepositoriesManager.repPrefName builds and exposes the values by preference name under both
   * "preferences" and "r". Nothing is added when the repository returns a null array, and where
   * two preferences share a name the later one wins.
   */
  private static void insertPreferencesValsToContext(VelocityContext c, Template t)
  {
    ITemplateRepository rep = t.getRepository();
    RepositoryPreference[] preferences = rep.getPreferences();

    if (preferences != null)
    {

      Preferences appPrefStore = ReporterPlugin.getDefault().getPluginPreferences();

      Map preferencesMap = new HashMap();
      // add preferences values to velocity context under 'preferences'
      // variable
      for (int i = 0; i < preferences.length; i++)
      {
        RepositoryPreference pref = preferences[i];
        preferencesMap.put(pref.getName(), appPrefStore.getString(RepositoriesManager
            .repPrefName(rep, pref)));
      }
      c.put("r", preferencesMap);
      c.put("preferences", preferencesMap);
    } // if is there any preferences

  }

}
