/*
 * Writes, at install time, a JavaScript file of boolean flags recording which product features are
 * present on disk and whether the Tomcat bean is active. install lists the feature children of
 * /product.xml and keeps bean ids ending in Bean. It turns each kept id into a variable name and
 * sets it true when that feature's install location exists; a final tomcat line comes from the
 * tomcatbean active property. The same lines go to docs/Components.js and
 * jwsdp-shared/Components.js under the install location, and replace simply runs install again.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class UpdateComponentsStatus extends ProductAction {
	/**
	 * Both paths are relative to the absolute install location and joined to it in install.
	 */
	private static String COMPONENTS_FILE = "docs" + File.separator + "Components.js";
	private static String SHARED_COMPONENTS_FILE = "jwsdp-shared" + File.separator + "Components.js";

	public void build(ProductBuilderSupport builder) {
		super.build(builder);

		try {
			// Bundles this package and the wizard service package with the built product, so the
			// action's classes are there at install time.
			builder.putPackage("com.sun.jwsdp.installer");
            builder.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e){
            builder.logEvent( this, "err", getClass().getName() + ".build() method failed");
        }
	}

	public void install(ProductActionSupport support)
							throws ProductException {
		String installDir = resolveString( "$P(absoluteInstallLocation)" );
		String file =  installDir + File.separator + COMPONENTS_FILE;
		String sharedFile =  installDir + File.separator + SHARED_COMPONENTS_FILE;
		FileService fileService = null;
		try {
			fileService = (FileService)getServices().getService("fileService");
		} catch (Exception e){
			logEvent(this, "err", e);
			return;
		}

		try {
      // Get a vector of strings in the file...
      // example:
      // 1) String available = "      var core = true;"
      // 2) String broke = "      var tomcat = false;"
      Vector components = new Vector();

      String linePrefix = "      var ";

      ProductService ps =(ProductService)getService("productService");
      ps.getCurrentSoftwareObjectInstallSequence("/product.xml");
      Properties pFilter = new Properties();
      pFilter.setProperty("filter.class","com.installshield.product.ProductFeature");

      // Only the beanId property is requested, and the filter limits children to ProductFeature
      // beans.
      Properties[] childProps = ps.getProductBeanChildren("/product.xml", null, new String[] {"beanId"}, pFilter);
      for (int i = 0; i < childProps.length; i++) {

        // get archive bean id, property, right substring
        String beanId = childProps[i].getProperty("beanId");
        String suffix = "Bean";
        // Ids without the Bean suffix produce no line.
        if (beanId.endsWith(suffix)) {
          // get installation directory of the archive
          String compInstallDir = (String)ps.getProductBeanProperty("/product.xml",beanId,"installLocation");
          // A relative installLocation is resolved under installDir.
          if (!compInstallDir.startsWith(installDir))
              compInstallDir = installDir + File.separator + compInstallDir;

          // line to add to Components.js
          String tech = beanId.substring(0, beanId.length()-suffix.length());

          // if there is a dash in tech name, substring to the dash for components.js
          int hyphenIndex = tech.indexOf('-');
          String jsTechName;
          // E.g. jaxp-riBean gives jaxp, xws-securityBean gives xws and then xws_sec, and
          // registry-serverBean gives registry_server rather than registry.
          if (hyphenIndex != -1) {
            jsTechName = tech.substring(0, hyphenIndex);
            if (jsTechName.equals("xws"))
                jsTechName = "xws_sec";
            if (tech.equals("registry-server"))
                jsTechName = "registry_server";
          }
          else {
            jsTechName = tech;
          }

          String line = linePrefix + jsTechName + " = ";
          // Only the existence of the install directory decides the flag, not its contents.
          if (fileService.fileExists(compInstallDir))
              line = line + "true;";
          else
              line = line + "false;";
          components.addElement(line);
        }
      }

      // Tomcat status
      Boolean tomcatInstalled = (Boolean)ps.getProductBeanProperty("/product.xml","tomcatbean","active");

      String line = linePrefix + "tomcat" + " = ";
      // Any value other than TRUE gives false; a null property throws here, and the catch below
      // then skips writing both files.
      if (tomcatInstalled.equals(Boolean.TRUE))
          line = line + "true;";
      else
          line = line + "false;";
      components.addElement(line);

      //populate the line array
      String []lines = new String[components.size()];
      for (int i = 0; i < components.size(); i++) {
        lines[i] = (String)components.elementAt(i);
      }

      // Both files get identical content; if the first write throws, the second is not attempted.
      fileService.createAsciiFile(file, lines);
      fileService.createAsciiFile(sharedFile, lines);

		} catch (Exception e){
			// Failures are logged, not rethrown, so install returns normally without raising
			// ProductException.
			logEvent(this, "err", e);
			return;
		}

	}

	public void replace( ProductAction oldAction, ProductActionSupport support )
		throws ProductException {
		// upgrades simply rerun the install
		install(support);
	}
}
