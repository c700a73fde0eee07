package base.hubble;

/**
 * Callbacks of a background task: before it runs, its result, or that it was cancelled.
 */
public interface IAsyncTaskCommonHandler {
    void onPreExecute();

    void onPostExecute(Object result);

    void onCancelled();
}
