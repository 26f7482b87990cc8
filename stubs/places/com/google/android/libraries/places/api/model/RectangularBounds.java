// Stand-in for Google Places' RectangularBounds: the service cannot be had here. The app only
// passes it along; nothing makes one.
package com.google.android.libraries.places.api.model;

public final class RectangularBounds {
}
