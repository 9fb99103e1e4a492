/*
 * Declares an empty class with no fields or methods.
 */
package com.lordalix.cremica.server;

public class svPhotoServer {
}
