package com.veldevel.royalbingo.royalcashier.model.api.response;

/**
 * Reply of pos/sync. The app reads nothing from it.
 */
public class SyncResponse {
}
