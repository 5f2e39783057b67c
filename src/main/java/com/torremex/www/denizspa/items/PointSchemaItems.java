package com.torremex.www.denizspa.items;

/**
 * Answer of an APIWorker call that no screen makes; it has no members.
 */
public class PointSchemaItems {
}
