/*
 * A user counts as logged in once GUID is non-null, even an empty one.
 */
package com.solrovia.rigushim.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user and their picture folders.
 */
public class UserInfo {
    public String GUID;
    public List<FolderInfo> images = new ArrayList<>();

    public boolean isLogined() {
        return GUID != null;
    }
}
