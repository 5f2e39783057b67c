package com.torremex.www.denizspa.branches;

/**
 * Answer of an APIWorker call that no screen makes; it has no members.
 */
public class BranchesListItems {
}
