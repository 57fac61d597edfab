package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encapsulates the implementation of multiple plugin modules for Unity using
 * facade pattern.
 */
public class
UnityPluginFacadeImpl implements Parcelable
{
    /**
     * Optional intent extra containing this object for targeting an specific
     * activity to cover all Android plugins.
     */
    public static final String PARCEL_ID = UnityPluginFacadeImpl.class.getName();

    /**
     * Creator used to de-serialize instances of this object from a Parcel
     */
    public static final Parcelable.Creator<UnityPluginFacadeImpl> CREATOR = new Parcelable.Creator<UnityPluginFacadeImpl>()
    {
        @Override
        public UnityPluginFacadeImpl createFromParcel(Parcel in)
        { return new UnityPluginFacadeImpl(in); }

        @Override
        public UnityPluginFacadeImpl[] newArray(int size)
        { return new UnityPluginFacadeImpl[size]; }
    };

    /**
     * Maintain a map of the <code>PluginActivityResultProcessor</code> instances
     * that are subcribed to manage activity results.<br/>
     * This map will be populated by:
     * <ul>
     * <li>The plugin on JAVA side explicitly calling
     * {@link #registerActivityResultProcessor(Class)}</li>
     * <li>The de-serialization process when receiving
     * an Intent where the <code>UnityPluginFacadeImpl</code> came on the
     * <code>Intent.Extra</code></li>
     * </ul>
     */
    private ConcurrentHashMap<Class<? extends PluginActivityResultProcessor>, PluginActivityResultProcessor> mInstances = new ConcurrentHashMap<Class<? extends PluginActivityResultProcessor>, PluginActivityResultProcessor>();

    /**
     * Allow for standard instantiation when calling on JAVA side
     */
    public
    UnityPluginFacadeImpl() {}

    /**
     * Receive the de-serialized list of objects to process later
     */
    @SuppressWarnings("unchecked")
    private
    UnityPluginFacadeImpl(Parcel in)
    {
        // the de-serialization will happen on system stuff so get the loader
        // manually to get the objects
        ArrayList<PluginActivityResultProcessor> objects = new ArrayList<PluginActivityResultProcessor>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        in.readList(objects, loader);

        // populate the map
        for (PluginActivityResultProcessor processor : objects)
        {
            mInstances.put(processor.getClass(), processor);
        }
    }

    /**
     * Delegate on the <code>PluginActivityResultProcessor</code> instances
     * anytime an activity
     * {@link Activity#onActivityResult(int, int, Intent) result} comes
     * from a plugin.
     *
     * @param activity either the first activity that came to an end or a new one
     *      if the old one was already destroyed by the OS
     * @param requestCode original request
     * @param resultCode status code the plugin information
     * @param data result from the plugin
     * @return <code>true</code> if the result was managed by anyone,
     *      <code>false</code> otherwise.
     */
    public
    boolean processActivityResult(final Activity activity,
                                  final int requestCode,
                                  final int resultCode,
                                  final Intent data)
    {

        for (PluginActivityResultProcessor processor : mInstances.values())
        {
            if (processor.processResult(activity, requestCode, resultCode, data))
            { return true; }
        }

        return false;
    }

    /**
     * Add an instance of <code>PluginActivityResultProcessor</code> and obtain
     * the singleton processor for the
     * <code>processorClass</code> provided.<br/>
     * Actions performed internally before return is:
     * <ol>
     * <li>If an instance of <code>processorClass</code> was registered before for this
     * plugin manager then a reference to that instance is returned.</li>
     * <li>If no instance was registered before an instance of <code>processorClass</code> is created
     * and added to the list so it gets de-serialized whenever necessary.</li>
     * </ol>
     *
     * <p>Any plugin that needs to manage the result from an activity should
     * use this method to register a processor for the
     * {@link UnityPluginFacadeImpl} to be aware of it.
     *
     * @param processorClass non null class to add
     * @return the registered processor, or <code>null</code> if it couldn't be instantiated
     * @throws NullPointerException if the <code>processorClass</code> is a <code>null</code> reference
     */
    public @SuppressWarnings("unchecked")
    <T extends PluginActivityResultProcessor> T
    registerActivityResultProcessor(Class<T> processorClass)
    {
        if (null == processorClass)
            throw new java.lang.NullPointerException("processorClass shouldn't be empty");

        // attempt to recover the module instance
        PluginActivityResultProcessor instance = mInstances.get(processorClass);

        // if the resource hasn't been added it must be added so we can
        // serialize it on the way
        if (null == instance)
        {
            try
            {
                instance = processorClass.newInstance();
            }
            catch (InstantiationException | IllegalAccessException e)
            {
                return (T) instance;
            }

            // try to set the <instance> as the one to use and provide
            // a reference to it
            PluginActivityResultProcessor createdInstance = mInstances.putIfAbsent(processorClass, instance);

            // if there was already one in the map keep that one and discard
            // the newly created
            if (null != createdInstance)
            { instance = createdInstance; }
        }

        return (T) instance;
    }

    @Override
    public
    int describeContents()
    { return 0; }

    @Override
    public
    void writeToParcel(Parcel dest, int flags)
    {
        // just write the list of objects that need to be serialized
        ArrayList<PluginActivityResultProcessor> objects = new ArrayList<PluginActivityResultProcessor>(mInstances.size());
        objects.addAll(mInstances.values());
        dest.writeList(objects);
    }
}
