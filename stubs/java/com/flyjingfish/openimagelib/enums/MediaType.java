// Stand-in for OpenImage (com.flyjingfish.openimagelib.enums.MediaType): the kind of media to open.
package com.flyjingfish.openimagelib.enums;

public enum MediaType {
    IMAGE
}
