/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service;

import com.installshield.product.ProductTree;
import com.installshield.util.BeanProperties;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.StringResolverMethod;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.exitcode.ExitCodeService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The host's services and string resolution. */
public class ServiceManager implements WizardServices, ExitCodeService, SecurityService, SystemUtilService {
    private final Map<String, ServiceImplementorDef> implementors = new LinkedHashMap<String, ServiceImplementorDef>();
    private final Map<String, Object> services = new HashMap<String, Object>();
    private final Map<String, StringResolverMethod> resolverMethods = new HashMap<String, StringResolverMethod>();
    private int exitCode;

    public ServiceManager() {
        implementors.put("fileService", new ServiceImplementorDef("fileService", "com.installshield.wizard.service.file.PureJavaFileServiceImpl"));
        implementors.put("productService", new ServiceImplementorDef("productService",
            "com.installshield.product.service.product.ProductServiceImpl"));
        implementors.put("registryService", new ServiceImplementorDef("registryService",
            "com.installshield.product.service.registry.RegistryServiceImpl"));
        services.put("exitCodeService", this);
        services.put("securityService", this);
        services.put("systemUtilService", this);
    }


    public ServiceImplementorDef[] getImplementors() {
        return implementors.values().toArray(new ServiceImplementorDef[implementors.size()]);
    }

    public void addResolverMethod(String className) {
        try {
            StringResolverMethod method = (StringResolverMethod) Class.forName(className).newInstance();
            resolverMethods.put(method.getName(), method);
        } catch (Exception e) {
            Wizard.log(this, "err", e);
        }
    }

    /** Of a service's implementors, the one with the highest getSystemCompatibility() serves. */
    public synchronized Object getService(String name) throws ServiceException {
        Object service = services.get(name);
        if (service != null) {
            return service;
        }
        ServiceImplementorDef def = implementors.get(name);
        if (def == null) {
            throw new ServiceException(404, "no service " + name + " on this system");
        }
        int best = -1;
        for (String className : def.getImpls()) {
            try {
                Object impl = Class.forName(className).newInstance();
                int compatibility = 1;
                try {
                    Method m = impl.getClass().getMethod("getSystemCompatibility");
                    compatibility = ((Integer) m.invoke(impl)).intValue();
                } catch (NoSuchMethodException e) {
                    // serves where nothing better does
                }
                if (compatibility > best) {
                    best = compatibility;
                    service = impl;
                }
            } catch (Exception e) {
                throw new ServiceException(e);
            }
        }
        services.put(name, service);
        return service;
    }

    /** Replaces each $NAME(arg) form, innermost first, keeping the text around it. */
    public String resolveString(String text) {
        if (text == null) {
            return null;
        }
        int pos = text.length();
        while (true) {
            int start = lastForm(text, pos);
            if (start < 0) {
                return text;
            }
            int open = text.indexOf('(', start);
            int close = text.indexOf(')', open);
            pos = start;
            if (close < 0) {
                continue;
            }
            String value = resolveForm(text.substring(start + 1, open), text.substring(open + 1, close).trim());
            if (value != null) {
                text = text.substring(0, start) + value + text.substring(close + 1);
            }
        }
    }

    private static int lastForm(String text, int before) {
        for (int i = before - 1; i >= 0; i--) {
            if (text.charAt(i) != '$') {
                continue;
            }
            int j = i + 1;
            while (j < text.length() && Character.isLetter(text.charAt(j))) {
                j++;
            }
            if (j > i + 1 && j < text.length() && text.charAt(j) == '(') {
                return i;
            }
        }
        return -1;
    }

    private String resolveForm(String name, String arg) {
        if ("J".equals(name)) {
            return System.getProperty(arg, "");
        } else if ("L".equals(name)) {
            int comma = arg.indexOf(',');
            return LocalizedStringResolver.resolve(arg.substring(0, comma).trim(), arg.substring(comma + 1).trim());
        } else if ("P".equals(name)) {
            return text(ProductTree.current().getProperty(arg));
        } else if ("W".equals(name)) {
            int dot = arg.indexOf('.');
            Object bean = Wizard.current().getTree().findWizardBean(dot < 0 ? arg : arg.substring(0, dot));
            return text(bean == null || dot < 0 ? bean : BeanProperties.get(bean, arg.substring(dot + 1)));
        }
        StringResolverMethod method = resolverMethods.get(name);
        return method == null ? null : method.invoke(new String[] {arg});
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    public void displayUserMessage(String title, String message, int type) {
        WizardUI ui = Wizard.current().getUI();
        if (ui == null) {
            Wizard.log(this, type == 4 ? "err" : "msg", title + ": " + message);
        } else {
            ui.displayUserMessage(title, message, type);
        }
    }

    public void setExitCode(int code) {
        exitCode = code;
    }

    public int getExitCode() { return exitCode; }

    /** Root is the administrator on Unix. */
    public boolean isCurrentUserAdmin() {
        return "root".equals(System.getProperty("user.name"));
    }

    public String getEnvironmentVariable(String name) {
        return System.getenv(name);
    }

    /** Nothing installed here needs the system restarted. */
    public void setRebootRequired(boolean required) {
    }
}
