// Stand-in for Firebase components (not served here): what a factory is given to build from (nothing here asks it for anything).
package com.google.firebase.components;

public interface ComponentContainer {
}
