package com.tencent.tmgp.ng.Utils;

/**
 * A link in the activity chain between the clipboard and the notch layers; it adds nothing.
 */
public class Photo_Activity extends CutPanel_Activity
{
}
