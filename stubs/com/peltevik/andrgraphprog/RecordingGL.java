/*
 * Stand-in for Android's GL thread and the GPU, which can't be had under Robolectric: a GL10 made
 * with java.lang.reflect.Proxy. It draws nothing. It records each call with its arguments,
 * answers glGetString with an extension string, hands out texture names in glGenTextures and
 * returns zero, false or null for everything else, so that Render's frames run.
 */
package com.peltevik.andrgraphprog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL implements InvocationHandler {

    /** One recorded call: the method's name and its arguments. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    public final List<Call> calls = new ArrayList<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, this);
    private int nextTexture = 1;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "RecordingGL";
            }
        }
        calls.add(new Call(method.getName(), args == null ? new Object[0] : args));
        switch (method.getName()) {
            case "glGetString":
                return "GL_OES_rgb8_rgba8 GL_OES_depth24";
            case "glGenTextures":
                int[] names = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    names[(Integer) args[2] + i] = nextTexture++;
                }
                return null;
            default:
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                return null;
        }
    }

    /** The recorded calls of one method, in order. */
    public List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }
}
