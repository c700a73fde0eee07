package androidx.core.app;

/**
 * The app's base for its background job services: a {@link JobIntentService} whose
 * enqueueWork(Context, Class, int, Intent) its subclasses call.
 */
public abstract class GenericJobIntentService extends JobIntentService {
}
