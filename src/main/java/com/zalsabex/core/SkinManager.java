/*
 * Singleton front end for switching skins at runtime. init stores the application context, creates
 * SkinResources, optionally loads its default state and starts SkinEngine; every lookup goes
 * through resources, so init must run first. The getters resolve ids through the current skin with
 * a default id fallback. loadSkin loads a package on an AsyncTask, then enables it or restores the
 * default. The view setters apply a skinned value now and pass the attribute to SkinLoader.
 */
package com.zalsabex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.core.attr.AttrType;
import com.zalsabex.core.attr.SkinViewCallback;
import com.zalsabex.core.loader.SkinCallback;
import com.zalsabex.core.loader.SkinRequest;
import com.zalsabex.core.loader.SkinRequestBuilder;
import com.zalsabex.core.res.SkinResources;
import com.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {

    /**
     * Application context stored by init; null before that, yet loadSkin and applyAttr pass it on.
     */
    private Context context;
    /**
     * Set only by init with a non-null application; read through isInitialized.
     */
    private boolean initialized = false;
    private SkinResources resources;
    /**
     * Held for callers through the getter and setter; nothing in this class creates it.
     */
    private LayoutInflater layoutInflater;


    private SkinManager() {
    }


    public static SkinManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 属性apply到指定view
    private SkinManager applyAttr(View view, String attrName, int attrResId) {

        SkinLoader skinLoader = SkinLoader.from(context);
        List<AttrType> attrList = new ArrayList<>();

        AttrType attrType = skinLoader.createAttr(attrName, attrResId);
        attrList.add(attrType);
        skinLoader.applyAttrs(view, attrList);
        return this;
    }


    public void init(Application application) {
        init(application, true);
    }

    /**
     * A null application returns early, leaving the manager uninitialized and resources null.
     */
    public void init(Application application, boolean loadSkinWhenInit) {
        if (application == null) {
            return;
        }

        initialized = true;
        context = application.getApplicationContext();
        resources = new SkinResources(application.getApplicationContext());

        //是否加载当前状态所需要的皮肤
        if (loadSkinWhenInit) {
            resources.loadDefault();
        }


        SkinEngine.getInstance().init(application);

    }

    /**
     * 获取ColorStateList
     *
     * @param typeName       从设置的皮肤包中去找颜色
     * @param entryName
     * @param defaultId      如果没有在皮肤中找到，就在当前皮肤中去找
     * @return ColorStateList
     */
    public ColorStateList getColorStateListFor(String typeName, String entryName, int defaultId) {
        // Only an id greater than zero counts as found; anything else yields null.
        int resId = resources.getResources().getResourceId(typeName, entryName, defaultId);
        if (resId > 0) {
            return resources.getResources().getColorStateList(resId);
        }

        return null;
    }


    /**
     * 获取ColorStateList
     *
     * @param resId 从设置的皮肤包中去找颜色
     * @return ColorStateList
     */
    public ColorStateList getColorStateList(int resId) {
        // Null type and entry names leave only the id to resolve, the same way getColor and
        // getDrawable delegate.
        return getColorStateListFor(null, null, resId);
    }


    /**
     * 获取color值
     *
     * @param typeName       从设置的皮肤包中去找颜色
     * @param entryName
     * @param defaultId      如果没有在皮肤中找到，就在当前皮肤中去找
     * @return value
     */
    public int getColorFor(String typeName, String entryName, int defaultId) {
        int resId = resources.getResources().getResourceId(typeName, entryName, defaultId);
        if (resId > 0) {
            return resources.getResources().getColor(resId);
        }

        // -1 is returned when the resolved id is not positive.
        return -1;
    }


    /**
     * 获取color值
     *
     * @param defaultId      从设置的皮肤包中去找颜色
     * @return value
     */
    public int getColor(int defaultId) {
        return getColorFor(null, null, defaultId);
    }



    /**
     * 获取Drawable
     *
     * @param typeName       从设置的皮肤包中去找颜色
     * @param entryName
     * @param defaultId      如果没有在皮肤中找到，就在当前皮肤中去找
     * @return Drawable
     */
    public Drawable getDrawableFor(String typeName, String entryName, int defaultId) {
        int resId = resources.getResources().getResourceId(typeName, entryName, defaultId);
        if (resId > 0) {
            // Chooses the one-argument or two-argument getDrawable by platform level, passing null
            // as the second argument.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return resources.getResources().getDrawable(resId);
            } else {
                return resources.getResources().getDrawable(resId, null);
            }
        }
        return null;
    }

    /**
     * 获取Drawable
     *
     * @param defaultId      从设置的皮肤包中去找颜色
     * @return Drawable
     */
    public Drawable getDrawable(int defaultId) {
        return getDrawableFor(null,null,defaultId);
    }


    /**
     * 和 loadSkin 配合使用，当皮肤加载完成后,调用此这函数切换到皮肤中指定的view
     * @param redId xml文件中设置的id
     */
    public SkinManager setViewBackground(View view,int redId){
        try {
            // View.setBackground exists only from Jelly Bean; older levels use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(SkinManager.getInstance().getDrawable(redId));
            } else {
                view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(redId));
            }
            applyAttr(view, AttrType.AttrKind.BACKGROUND.getName(), redId);
        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }


    /**
     * 和 loadSkin 配合使用，当皮肤加载完成后,调用此这函数切换到皮肤中指定的view
     * @param redId xml文件中设置的id
     */
    public SkinManager setImageSrc(ImageView view,int redId){

        try {
            view.setImageDrawable(SkinManager.getInstance().getDrawable(redId));
            applyAttr(view, AttrType.AttrKind.SRC.getName(), redId);
        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }


    /**
     * 和 loadSkin 配合使用，当皮肤加载完成后,调用此这函数切换到皮肤中指定的android:textColor
     * @param redId xml文件中设置的id
     */
    public SkinManager setTextColor(TextView view,int redId){
        try {
            view.setTextColor(SkinManager.getInstance().getColor(redId));
            applyAttr(view, AttrType.AttrKind.TEXT_COLOR.getName(), redId);

        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }

    /**
     * 自定义属性
     * @param attrsRedId 自定义属性在values中的redId
     * @param listener 属性监听器 注意释放引用
     */
    public void registerAttrListener(int attrsRedId, SkinViewCallback listener){
        // Delegates to SkinRegistry, keyed by the custom attribute's id.
        SkinRegistry.getInstance().register(attrsRedId,listener);
    }


    /**
     * 恢复默认皮肤
     */
    public void restoreDefault() {
        // Clears the loaded skin and then disables skinning; also runs on a failed load and from
        // resetAll.
        resources.clearSkin();

        // 把“是否使用皮肤”改为false
        resources.setSkinEnabled(false);

    }

    /**
     * 换肤
     */
    public void changeSkin(SkinListener listener) {
        // Only enables skinning and sets the listener. It loads nothing itself; onLoaded calls it
        // after resources.load has succeeded.
        resources.setSkinEnabled(true);
        resources.setListener(listener);
    }


    /**
     * 加载并加换皮肤
     *
     * @param skinNo
     */
    public void loadSkin(final String skinNo,final SkinCallback callback, final SkinListener listener) {
        // A null callback or skin number returns silently, and the listener is never told.
        if(callback == null || skinNo == null){
            return;
        }
        SkinRequestBuilder builder = new SkinRequestBuilder(context);
        SkinRequest skinRequest = builder.build(skinNo, callback);
        // AsyncTask runs onPreExecute on the calling thread, doInBackground on a worker and
        // onPostExecute on the main thread, so execute belongs on the main thread.
        new LoadSkinTask(skinRequest, listener).execute();
    }

    private class LoadSkinTask extends AsyncTask<String, Void, String> {
        private final SkinRequest request;
        private final SkinListener listener;

        LoadSkinTask(SkinRequest request, SkinListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            return doLoad();
        }

        /**
         * Returns the skin number on success. If resources.load throws, the exception is printed
         * and null is returned, which onLoaded reads as failure.
         */
        protected String doLoad() {
            try {
                String skinNo = request.getSkinName();
                String skinPath = request.getSkinPath();

                resources.load(skinNo, skinPath);
                return skinNo;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        /**
         * When StringUtils.isEmpty reports the name empty, as after doLoad's null, the default
         * skin is restored and the listener gets a failure message; otherwise changeSkin enables
         * the loaded skin.
         */
        protected void onLoaded(String url) {

            if (StringUtils.isEmpty(url)) {
                SkinManager.getInstance().restoreDefault();

                if (listener != null) {
                    listener.onFail("换肤失败");
                }

                return;
            }

            changeSkin(listener);
        }
    }

    /**
     * 重置默认皮肤，包括资源缓存值和当前皮肤状态
     */
    public void resetAll() {
        restoreDefault();
        resources.refresh();
    }



    /**
     * 当前是否使用了换肤功能
     */
    public boolean hasSkin() {
        return resources.hasSkin();
    }


    /**
     * Holder class initialised on the first getInstance call, which gives lazy, thread-safe
     * creation under class-loading rules.
     */
    static class SingletonHolder {
        static SkinManager INSTANCE = new SkinManager();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public SkinResources getResourcesHolder() {
        return resources;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    /**
     * Hands the activity to the SkinLoader obtained from its application context.
     */
    public SkinManager attachActivity(Activity activity) {
        SkinLoader.from(activity.getApplicationContext()).attach(activity);
        return this;
    }

}
