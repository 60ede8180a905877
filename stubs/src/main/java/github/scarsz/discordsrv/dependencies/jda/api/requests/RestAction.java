// Stand-in for JDA's RestAction: queue() performs the request and hands the result or failure on.
package github.scarsz.discordsrv.dependencies.jda.api.requests;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class RestAction<T> {

    private final Callable<T> request;

    public RestAction(Callable<T> request) {
        this.request = request;
    }

    public void queue(Consumer<? super T> success, Consumer<? super Throwable> failure) {
        T result;
        try {
            result = request.call();
        } catch (Exception e) {
            failure.accept(e);
            return;
        }
        success.accept(result);
    }
}
