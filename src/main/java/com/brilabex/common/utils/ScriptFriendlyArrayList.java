package com.brilabex.common.utils;

import java.util.ArrayList;

/**
 * A plain list handed out to script callers (e.g. the terms of a TagCollection).
 */
public class ScriptFriendlyArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;
}
