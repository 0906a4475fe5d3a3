package com.lanravo.vlink.sce;

import java.util.HashMap;

/**
 * The SCEs the VLink manager knows, by name.
 */
public class SceContainer {

    private static SceContainer instance = new SceContainer();

    private HashMap sces = new HashMap();

    public static SceContainer getInstance() {
        return instance;
    }

    /**
     * Null for an SCE the manager does not know.
     */
    public synchronized SceObject getSceObject(String sceName) {
        return (SceObject) sces.get(sceName);
    }

    /**
     * The SCE of the name; a new one when the manager does not know it yet.
     */
    public synchronized SceObject addSceObject(String sceName) {
        SceObject sce = (SceObject) sces.get(sceName);
        if (sce == null) {
            sce = new SceObject();
            sces.put(sceName, sce);
        }
        return sce;
    }

    public synchronized SceObject[] getAllSces() {
        return (SceObject[]) sces.values().toArray(new SceObject[sces.size()]);
    }
}
