package com.jalnorix.tech.core;

import com.unity3d.player.UnityPlayer;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Aids to callback Unity3D methods from Java plugins with data
 * support.
 *
 * <p>Since <code>UnityPlayer.UnitySendMessage</code> just allows to pass a
 * callback object and method and a <code>String</code> as data to send,
 * this class make possible to send extra data such as objects.
 *
 * <p>When calling from a plugin to Unity3D:
 * <ol>
 * <li> call {@link #notifyUnityObject(String, String, Object) notifyUnityObject}</li>
 * <li> the above method will return an ID wich the Unity3D code should
 * use to pull data from the plugin</li>
 * </ol>
 *
 * <p>When recovering the data from Unity3D:
 * <ol>
 * <li> once you have the ID provided by
 * {@link #notifyUnityObject(String, String, Object) notifyUnityObject},
 * call {@link #recoverData(String) recoverData} passing the ID
 * to get it</li>
 * <li> when done with the data you must call
 * {@link #releaseId(String) releaseId} to free resources</li>
 * </ol>
 *
 * <p>This is an example of how an object based use case would be:
 * <ul>
 *     <li>On Java code do one of:
 *         <ul>
 *             <li><code>String dataId = UnityCallbackManager.getInstance().notifyUnityObject(&lt;GameObjectName&gt;, &lt;GameObjectMethod&gt;, null);</code></li>
 *             <li><code>UnityCallbackManager.getInstance().notifyUnityObject(&lt;GameObjectName&gt;, &lt;GameObjectMethod&gt;, &lt;UserData&gt;);</code></li>
 *             <li><code>String dataId = UnityCallbackManager.getInstance().notifyUnityObject(&lt;GameObjectName&gt;, &lt;GameObjectMethod&gt;, &lt;UserData&gt;);</code></li>
 *         </ul>
 *     </li>
 *
 *     <li>If no data was passed no ID is returned, so when an ID is needed
 *     anyway get one with
 *     <code>String dataId = UnityCallbackManager.getInstance().acquireNewId();</code>
 *     and pass it with
 *     <code>UnityCallbackManager.getInstance().notifyUnityObject(&lt;GameObjectName&gt;, &lt;GameObjectMethod&gt;, &lt;dataId&gt;, &lt;UserData&gt;);</code>
 *     <br/>
 *     <code>result = UnityCallbackManager.getInstance().recoverData(dataId);</code>
 *     will return <code>null</code> if no data was stored for that ID.
 *     </li>
 *
 *     <li>Release the resources from Java code by calling
 *     <code>UnityCallbackManager.getInstance().releaseId(dataId);</code></li>
 * </ul>
 *
 * @see com.jalnorix.tech.core.PluginActivityResultProcessor
 */
public final
class UnityCallbackManager
{
    /**
     * To implement the singleton pattern with lazy initialization:
     * @see UnityCallbackManager
     */
    private static
    class InstanceHolder
    {
        public final static UnityCallbackManager INSTANCE = new UnityCallbackManager();
    }

    /**
     * Gets the instance of this class.
     *
     * @return the instance of this class
     */
    public static
    UnityCallbackManager getInstance() { return InstanceHolder.INSTANCE; }

    /**
     * Pool of IDs
     */
    private Queue<String> mIdPool = new ConcurrentLinkedQueue<String>();

    /**
     * IDs mapped with data
     */
    private ConcurrentMap<String, Object> mCallbackData = new ConcurrentHashMap<String, Object>();

    /**
     * In the case of no available IDs one of them will be generated
     * starting with 0
     */
    private AtomicInteger mNextId = new AtomicInteger(0);

    /**
     * Private constructor, this object can only be instantiated internally
     */
    private
    UnityCallbackManager() {}

    /**
     * Gets a new un-used ID to use in the callback mechanism. You should
     * assume that the ID returned by this method is unique and reserved for you.
     * Please remember to call <code>releaseId</code> when you are done
     * with it so it can be re-used.
     *
     * @return a new un-used ID to use in the callback mechanism
     */
    public
    String acquireNewId()
    {
        // pick it from the pool or generate one
        String id = mIdPool.poll();
        if (id == null) id = Integer.toString(mNextId.getAndIncrement());
        return id;
    }

    /**
     * @param objectName object to send the message to
     * @param methodName name of the method to call
     * @param data extra data to notify Unity with, it can be <code>null</code>
     *      like when there's no failure message to return to Unity
     * @return the ID used to get the object from the manager
     */
    public
    String notifyUnityObject(final String objectName,
                             final String methodName,
                             final Object data)
    {
        // generate a new ID only if there's data to upload
        String dataId = null;
        if (null != data) dataId = acquireNewId();
        notifyUnityObject(objectName, methodName, dataId, data);
        return dataId;
    }

    /**
     * Does what it says but let's be nice if the message is null
     */
    public
    void notifyUnityObject(final String objectName, final String methodName, String message)
    {
        if (null == message) message = "";
        UnityPlayer.UnitySendMessage(objectName, methodName, message);
    }

    /**
     * @param objectName object to send the message to
     * @param methodName name of the method to call
     * @param dataId ID to use to fetch the data
     * @param data extra data to notify Unity with, it can be <code>null</code>
     *      like when there's no payload to send to Unity
     */
    public
    void notifyUnityObject(final String objectName,
                           final String methodName,
                           String dataId,
                           final Object data)
    {
        // put the object to send in the map
        if (null != dataId && null != data) mCallbackData.put(dataId, data);
        if (null == dataId) dataId = "";
        UnityPlayer.UnitySendMessage(objectName, methodName, dataId);
    }

    /**
     * When receiving a message from Unity this method will allow developers
     * to get an instance that Unity cannot provide.
     *
     * Call {@link #releaseId(String)} when you get the data to properly
     * clear resources.
     *
     * @param dataId ID to the instance to get
     * @return the instance or null if nothing happened
     */
    public
    Object recoverData(final String dataId)
    {
        if (null == dataId) return null;
        return mCallbackData.remove(dataId);
    }

    /**
     * Remove the data associated to the ID and make it available for re-use.
     * Very important point to call every time you're done with the data.
     *
     * @param dataId ID to release
     */
    public
    void releaseId(final String dataId)
    {
        if (null == dataId) return;

        // get rid of the data
        mCallbackData.remove(dataId);

        // make the ID available for re-use
        mIdPool.add(dataId);
    }
}
