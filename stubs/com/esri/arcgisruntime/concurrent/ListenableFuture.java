// Stand-in for the mapping runtime's interface of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

/**
 * A future that calls its done listeners once it completes.
 */
public interface ListenableFuture<V> extends Future<V> {

    void addDoneListener(Runnable listener);
}
