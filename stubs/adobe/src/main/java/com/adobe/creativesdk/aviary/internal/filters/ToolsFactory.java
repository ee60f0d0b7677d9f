/*
 * Stand-in for the Adobe Creative SDK image editor, which the build cannot fetch. Written from the
 * app's calls only: the "editor" hands the image back unchanged.
 */
package com.adobe.creativesdk.aviary.internal.filters;

/** The editor's tools. */
public class ToolsFactory {

    public enum Tools { ENHANCE, CROP, ADJUST, SHARPNESS, ORIENTATION, WHITEN, PERSPECTIVE }
}
