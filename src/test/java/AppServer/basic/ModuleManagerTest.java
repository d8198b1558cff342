/*
 * Tests ModuleManager loading modules from a root folder. The root holds a modules list, an
 * installed versions file and a newest versions file, and each module has its own properties file.
 * The expectations cover which modules are loaded, the order of package and template paths with
 * the customization module first, and %NAME% substitution from system properties.
 */
package AppServer.basic;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModuleManagerTest
  {
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();

  /**
   * Creates the folder NAME holding NAME.properties, as ModuleManager expects to find it.
   */
  void module(File root,String name,String properties) throws Exception
    {
    new File(root,name).mkdir();
    FileManagerTest.write(new File(root,name),name+".properties",properties);
    }

  @Test
  public void loadsVersionMatchedModulesWithCustomizationFirstAndLast() throws Exception
    {
    File root=tmp.getRoot();
    FileManagerTest.write(root,"test.modules","modA=modA.properties\nmodB=modB.properties\nmodC=modC.properties\ncust=cust.properties\n");
    // modC is installed at 1 but its newest version is 2, so it is expected to be unavailable.
    // modA's 1.0 against 1 is expected to count as a match.
    FileManagerTest.write(root,"versions.dat","modA=1.0\nmodB=2\nmodC=1\ncust=1\n");
    FileManagerTest.write(root,"versions_newest.dat","modA=1\nmodB=2\nmodC=2\ncust=1\n");
    // The %MM_DIR% in modA's template_base is expected to resolve from modA's own MM_DIR. "; "
    // separates its two paths.
    module(root,"modA","MM_DIR=/opt/a\nMM_WHO=modA\nmodA.template_base=file:%MM_DIR%/t1; file:/opt/a/t2\nmodA.packages=file:/opt/a/a.jar\nmodA.application=demo.A\n");
    module(root,"modB","MM_WHO=modB\nmodB.template_base=file:/opt/b/t\nmodB.application=demo.B\n");
    module(root,"modC","modC.template_base=file:/opt/c/t\nmodC.application=demo.C\n");
    // customization=true marks cust. Three modules set MM_WHO, and cust's value is expected to
    // win, so cust is applied last.
    module(root,"cust","customization=true\nMM_WHO=cust\ncust.template_base=file:/opt/cust/t\ncust.packages=file:/opt/cust/c.jar\n");

    new ModuleManager(root.getPath(),"test.modules");

    assertTrue(ModuleManager.isModuleAvailiable("modA"));
    assertTrue(ModuleManager.isModuleAvailiable("cust"));
    assertFalse(ModuleManager.isModuleAvailiable("modC"));
    List<String> names=Arrays.asList(ModuleManager.getModuleNames());
    assertTrue(names.containsAll(Arrays.asList("modA","modB","cust")));
    assertTrue(Arrays.asList(ModuleManager.getApplicationClassNames()).containsAll(Arrays.asList("demo.A","demo.B")));
    assertEquals("cust",System.getProperty("MM_WHO"));
    List<URL> packages=Arrays.asList(ModuleManager.getPackagePaths());
    // The customization's jar is expected first among the package paths.
    assertEquals(new URL("file:/opt/cust/c.jar"),packages.get(0));
    assertTrue(packages.contains(new URL("file:/opt/a/a.jar")));

    // Extra paths passed in are expected last with %MM_DIR% replaced, and cust's template path
    // first.
    List<String> templates=Arrays.asList(ModuleManager.getTemplatePaths(new String[]{"file:%MM_DIR%/root"}));
    assertEquals("file:/opt/cust/t",templates.get(0));
    assertEquals("file:/opt/a/root",templates.get(templates.size()-1));
    assertTrue(templates.containsAll(Arrays.asList("file:/opt/a/t1","file:/opt/a/t2","file:/opt/b/t")));
    assertFalse(templates.contains("file:/opt/c/t"));
    }

  @Test
  public void prepareURLReplacesSystemProperties()
    {
    System.setProperty("MM_HOME","/opt");
    System.setProperty("MM_NAME","x");
    // Each %NAME% marker is replaced by the system property NAME.
    assertEquals("/opt/x.zip",ModuleManager.prepareURL("%MM_HOME%/%MM_NAME%.zip"));
    // Text without % markers is returned unchanged.
    assertEquals("plain",ModuleManager.prepareURL("plain"));
    }
  }
