package com.galdevia.client.diff_match_patch;

/**
 * The diff-match-patch character diff under the name the callers use. The work is done by
 * com.sksamuel.diffpatch.DiffMatchPatch; its nested Diff and Operation types are reached as
 * diff_match_patch.Diff and diff_match_patch.Operation.
 */
public class diff_match_patch extends com.sksamuel.diffpatch.DiffMatchPatch {
}
