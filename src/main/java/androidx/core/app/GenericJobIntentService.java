package androidx.core.app;

/**
 * The app's base for its background job services: a {@link JobIntentService} whose
 * enqueueWork(Context, Class, int, Intent) its subclasses call.
 * The app's base for its job services: a JobIntentService whose work items are queued with the
 * inherited enqueueWork and handled in onHandleWork.
 */
public abstract class GenericJobIntentService extends JobIntentService {
}
