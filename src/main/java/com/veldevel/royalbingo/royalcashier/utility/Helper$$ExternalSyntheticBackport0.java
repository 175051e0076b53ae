/*
 * An empty final class with no members; nothing in it runs.
 */
package com.veldevel.royalbingo.royalcashier.utility;

public final class Helper$$ExternalSyntheticBackport0 {
}
