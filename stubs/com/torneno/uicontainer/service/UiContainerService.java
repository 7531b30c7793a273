// Stand-in for the host platform, not the host: the UI container (Tempo report) service, over the
// UI containers of the site registry.
package com.torneno.uicontainer.service;

import com.torneno.suite.SiteRegistry;
import com.torneno.uicontainer.UiContainer;

import java.util.List;

public class UiContainerService {
    /** Every UI container, in the order they were added. */
    public UiContainers getAllUiContainers() {
        return new UiContainers(SiteRegistry.get().all(UiContainer.class));
    }

    /** A list of UI containers. */
    public static class UiContainers {
        private final List<UiContainer> uiContainers;

        public UiContainers(List<UiContainer> uiContainers) {
            this.uiContainers = uiContainers;
        }

        public List<UiContainer> getUiContainers() {
            return uiContainers;
        }
    }
}
