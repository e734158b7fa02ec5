package org.ralberex.web;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives the Env bound to this thread's request by EnvFilter; the container hands the Spring context
 * in through the instance setter.
 */
public class EnvUtils implements ApplicationContextAware {

    static ApplicationContext applicationContext;
    static final ThreadLocal<Env> CURRENT = new ThreadLocal<Env>();

    public static Env getEnv() {
        Env env = CURRENT.get();
        // Outside a request, this returns a fresh unbound Env with no request or response.
        return env == null ? new Env(null, null) : env;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // Static state set through a bean instance. getBean works only after the context has
        // created this bean.
        EnvUtils.applicationContext = applicationContext;
    }
}
