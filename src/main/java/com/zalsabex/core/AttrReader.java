/*
 * Reads the framework attributes named by AttrType.AttrKind from a view's AttributeSet and turns
 * each one present into an AttrType through AttrFactory. The first resolveAttrs call looks up each
 * kind's android attr id, drops unknown ones, sorts the rest by id and caches both the entry list
 * and the id array on the singleton. Later calls reuse that cache. TypedArray indexes then point
 * straight into attrList, so the two must keep the same order.
 */
package com.zalsabex.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalsabex.core.attr.AttrFactory;
import com.zalsabex.core.attr.AttrType;
import com.app.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 资源属性读取类
 */
public class AttrReader {

    private static AttrReader instance;
    private List<AttrEntry> attrList;
    private int[] attrIds;

    /**
     * 单例
     */
    public static AttrReader getInstance() {
        if (instance == null) {
            synchronized (AttrReader.class) {
                if (instance == null) {
                    instance = new AttrReader();
                }
            }
        }

        return instance;
    }


    public List<AttrType> resolveAttrs(Context context, AttributeSet attrs) {
        List<AttrType> mAttrs = new ArrayList<AttrType>();
        if (attrIds == null) {
            //获取属性 resid
            attrList = new ArrayList<AttrEntry>();

            for (AttrType.AttrKind kind : AttrType.AttrKind.values()) {
                // Zero means the running platform has no android attr of that name, so the kind is
                // left out.
                int resId = Resources.getSystem().getIdentifier(kind.getName(), "attr", "android");

                if (resId == 0) {
                    LogUtils.log("can not find attr:" + kind.getName()+" resId");
                    continue;
                }

                AttrEntry attr = new AttrEntry();
                attr.resId = resId;
                attr.attr = kind;
                attrList.add(attr);
            }

            // obtainStyledAttributes expects the id array in ascending order. Sorting the entries
            // before copying their ids keeps attrIds[i] and attrList.get(i) on the same attribute.
            Collections.sort(attrList);

            int size = attrList.size();
            attrIds = new int[size];
            for (int i = 0; i < size; i++) {
                attrIds[i] = attrList.get(i).resId;
            }
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, attrIds);
        int indexCount = ta.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            // getIndex yields positions in attrIds only for attributes actually present.
            // getResourceId gives 0 when the value is not a resource reference, for example a
            // literal color, and AttrFactory then receives 0.
            int index = ta.getIndex(i);
            int attrId = ta.getResourceId(index, 0);
            AttrType attr = AttrFactory.create(context, attrList.get(index).attr, attrId);

            // AttrFactory may return null; such attributes are left out of the result.
            if (attr != null) {
                mAttrs.add(attr);
            }
        }

        // Returns the TypedArray to the framework; it must not be read after this.
        ta.recycle();
        return mAttrs;


    }


    /**
     * Pairs a kind with its resolved id; ordering compares ids only, as the sort before building
     * attrIds needs.
     */
    private static class AttrEntry implements Comparable {
        int resId;
        AttrType.AttrKind attr;

        public int compareResId(AttrEntry another) {
            if (resId < another.resId)
                return -1;
            if (resId > another.resId)
                return 1;
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return compareResId((AttrEntry) o);
        }
    }

}
