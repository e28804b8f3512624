/*
 * Serves as the inflater factory behind skinning: for each inflated view with skinnable attributes
 * from AttrReader or SkinRegistry, it creates the view itself and stores those attributes against
 * it in a weak map, applying them at once when a skin is active. applySkin re-applies every stored
 * attribute after a skin change. from keeps one instance per application context, attach installs
 * it on activity inflaters, and removeActivity forgets an activity's views.
 */
package com.zalsabex.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalsabex.core.attr.AttrFactory;
import com.zalsabex.core.attr.AttrType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 换肤的view工厂：布局创建view时读出可换肤属性并记录，换肤时把当前皮肤的资源重新设置到这些view上
 */
public class SkinLoader implements LayoutInflater.Factory2 {

    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private static SkinLoader instance;

    private final Context context;
    // Views are held weakly, so a view that is gone no longer gets skinned.
    private final Map<View, List<AttrType>> skinViews = new WeakHashMap<>();

    private SkinLoader(Context context) {
        this.context = context;
    }

    /**
     * 一个应用一个实例
     */
    public static SkinLoader from(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (SkinLoader.class) {
            // A different application context replaces the shared instance, dropping every
            // recorded view.
            if (instance == null || instance.context != appContext) {
                instance = new SkinLoader(appContext);
            }
        }
        return instance;
    }

    public AttrType createAttr(String attrName, int attrResId) {
        // Returns null for an unsupported attribute name or a value that is not a color, drawable
        // or mipmap reference.
        return AttrFactory.create(context, AttrType.AttrKind.of(attrName), attrResId);
    }

    /**
     * 把属性设置到view并记录，换肤时重新设置；同一属性只记录最后一次
     */
    public void applyAttrs(View view, List<AttrType> attrs) {
        record(view, attrs);
        for (AttrType attr : attrs) {
            if (attr != null) {
                attr.apply(view);
            }
        }
    }

    private void record(View view, List<AttrType> attrs) {
        List<AttrType> viewAttrs = skinViews.get(view);
        if (viewAttrs == null) {
            viewAttrs = new ArrayList<>();
            skinViews.put(view, viewAttrs);
        }
        for (AttrType attr : attrs) {
            if (attr == null) {
                continue;
            }
            // Removes every earlier entry for the same attribute before adding, so setting the
            // background first to A and then to B leaves only B recorded.
            Iterator<AttrType> it = viewAttrs.iterator();
            while (it.hasNext()) {
                if (it.next().isSameAttr(attr)) {
                    it.remove();
                }
            }
            viewAttrs.add(attr);
        }
    }

    /**
     * 皮肤切换后，把当前皮肤的资源设置到所有记录的view
     */
    public void applySkin() {
        // Iterates a copy of the entries, so changes to the map during apply do not break the
        // loop.
        for (Map.Entry<View, List<AttrType>> entry : new ArrayList<>(skinViews.entrySet())) {
            for (AttrType attr : entry.getValue()) {
                attr.apply(entry.getKey());
            }
        }
    }

    /**
     * 关联activity：它之后创建的布局也会换肤
     */
    public void attach(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // An inflater takes one factory only; one already set (AppCompat's) is kept.
        if (inflater.getFactory() == null) {
            inflater.setFactory2(this);
        }
    }

    /**
     * 解除关联，并不再为它的view换肤
     */
    public void removeActivity(Activity activity) {
        Iterator<View> it = skinViews.keySet().iterator();
        while (it.hasNext()) {
            if (activityOf(it.next().getContext()) == activity) {
                it.remove();
            }
        }
    }

    private static Activity activityOf(Context context) {
        // Walks the wrapper chain, for example a ContextThemeWrapper around the activity, until it
        // finds an Activity or reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        List<AttrType> attrList = AttrReader.getInstance().resolveAttrs(context, attrs);
        attrList.addAll(SkinRegistry.getInstance().resolveAttrs(context, attrs));
        // Without skinnable attributes the inflater creates the view itself.
        if (attrList.isEmpty()) {
            return null;
        }
        // The factory creates the view itself so it can hold on to it; a null result lets the
        // inflater create it on its own, unskinned.
        View view = createView(name, context, attrs);
        if (view == null) {
            return null;
        }
        // Without an active skin the view already shows the app's own resources, so recording is
        // enough for a later applySkin.
        if (SkinManager.getInstance().hasSkin()) {
            applyAttrs(view, attrList);
        } else {
            record(view, attrList);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            // A dotted name is a full class name, such as a custom view, and is created without a
            // prefix; a bare name like "WebView" resolves only on the third prefix.
            if (name.indexOf('.') != -1) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : VIEW_PREFIXES) {
                try {
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
