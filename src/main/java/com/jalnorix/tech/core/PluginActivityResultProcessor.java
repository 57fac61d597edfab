package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Implemented by plugins that manage activity results, registered with
 * {@link UnityPluginFacadeImpl#registerActivityResultProcessor(Class)}.
 * Instances are created with <code>newInstance()</code> and travel in a
 * <code>Parcel</code>, so they must be serializable.
 */
public
interface PluginActivityResultProcessor extends Serializable
{
    /**
     * @return <code>true</code> if the result was managed by this processor
     */
    boolean processResult(Activity activity, int requestCode, int resultCode, Intent data);
}
