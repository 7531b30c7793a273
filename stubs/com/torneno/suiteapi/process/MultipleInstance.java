// Stand-in for the host platform, not the host: a node's multiple-instance (MNI) settings.
package com.torneno.suiteapi.process;

public class MultipleInstance {
    private Spawning spawning;

    public Spawning getSpawning() {
        return spawning;
    }
}
