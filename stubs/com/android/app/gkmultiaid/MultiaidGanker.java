package com.android.app.gkmultiaid;

import env.Env;

/**
 * Stand-in for the install-attribution SDK: it keeps the environment it is set to.
 */
public class MultiaidGanker {
    public static Env environment;

    public static void setEnvironment(Env env) {
        environment = env;
    }
}
