package funny.voice.changer.celebrity.alient.lovely.call.recorder;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.service.LocalService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Creates LocalService instances and destroys them after the test, taking them off the event bus, which outlives it. */
public class LocalServices extends ExternalResource {
    private final List<ServiceController<LocalService>> services = new ArrayList<>();

    /**
     * The service is created but not started. It is kept so that after() can destroy it even when
     * the test fails.
     */
    LocalService create() {
        ServiceController<LocalService> controller = Robolectric.buildService(LocalService.class).create();
        services.add(controller);
        return controller.get();
    }

    @Override
    protected void after() {
        // Services are destroyed in the order they were created.
        for (ServiceController<LocalService> controller : services) controller.destroy();
    }
}
