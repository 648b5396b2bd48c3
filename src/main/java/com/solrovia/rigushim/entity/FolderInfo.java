/*
 * Holds a gallery's picture addresses in a mutable list that starts empty.
 */
package com.solrovia.rigushim.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's galleries: the addresses of its pictures.
 */
public class FolderInfo {
    public List<String> files = new ArrayList<>();
}
