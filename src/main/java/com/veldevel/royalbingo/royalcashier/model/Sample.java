package com.veldevel.royalbingo.royalcashier.model;

/**
 * Reply of the pos/test call. The app reads nothing from it.
 */
public class Sample {
}
