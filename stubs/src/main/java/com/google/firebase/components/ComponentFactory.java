// Stand-in for Firebase components (not served here): makes a component's object from a container.
package com.google.firebase.components;

public interface ComponentFactory {
    Object create(ComponentContainer container);
}
