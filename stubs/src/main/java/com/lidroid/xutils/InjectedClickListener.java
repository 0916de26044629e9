package com.lidroid.xutils;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the xUtils view-injection library, which no registry serves: only the members this app calls.
 * Click listener set by ViewUtils.inject: calls the handler's @OnClick method with the clicked view.
 */
class InjectedClickListener implements View.OnClickListener {
    private final Object handler;
    private final Method method;

    InjectedClickListener(Object handler, Method method) {
        this.handler = handler;
        this.method = method;
    }

    @Override
    public void onClick(View v) {
        try {
            method.invoke(handler, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
