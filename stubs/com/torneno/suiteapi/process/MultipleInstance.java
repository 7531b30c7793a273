// Stand-in for the host platform, not the host: a node's multiple-instance (MNI) settings.
package com.torneno.suiteapi.process;

public class MultipleInstance {
    private Spawning spawning;

    public MultipleInstance() {
    }

    public MultipleInstance(Spawning spawning) {
        this.spawning = spawning;
    }

    public Spawning getSpawning() {
        return spawning;
    }

    public void setSpawning(Spawning spawning) {
        this.spawning = spawning;
    }
}
