/*
 * Sets a JVM system property to the text "true" or "false"; neither constructor keeps any state.
 */
package com.zaltatec.sdk.sysprops;

import android.content.Context;

public class SystemPropertyWriter {

    public SystemPropertyWriter(){

    }

    public SystemPropertyWriter(Context context){

    }

    public void setSystemProperty(String key, boolean value){
        System.setProperty(key, value ? "true": "false");
    }
}
