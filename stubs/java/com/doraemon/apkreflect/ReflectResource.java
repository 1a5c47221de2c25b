// Stand-in for the apkreflect library (not served): finds layouts, views and strings by name in the context's package.
package com.doraemon.apkreflect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ReflectResource {
    private final Context context;

    private ReflectResource(Context context) {
        this.context = context;
    }

    public static ReflectResource getInstance(Context context) {
        return new ReflectResource(context);
    }

    private int getId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public View getLayoutView(String name) {
        return LayoutInflater.from(context).inflate(getId("layout", name), null);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getWidgetView(View view, String name) {
        return (T) view.findViewById(getId("id", name));
    }

    public String getString(String name) {
        return context.getString(getId("string", name));
    }
}
