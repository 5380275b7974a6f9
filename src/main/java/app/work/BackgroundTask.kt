/*
 * Wraps one receiver and up to three arguments in a Runnable whose run() picks one of fourteen
 * behaviours from an integer case number. Each branch casts the stored fields to the types it
 * needs, so whoever builds the task must pair the case number with matching values, or run()
 * throws ClassCastException. The branches cover Firestore aggregation (building a
 * RunAggregationQuery request, or awaiting a server aggregate snapshot), Flutter plugin callbacks,
 * transport event scheduling, loader start-up, app initialization and WebView client events sent
 * over Pigeon channels. Fields are set once in a constructor and only read in run(), so the task
 * holds no mutable state of its own.
 */
package app.work

import A.H_2
import A.j0
import A.k0_2
import A.z_2

import android.content.Context
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestoreException

import g4.W0_2
import g4.c1_2

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.logging.Logger

class BackgroundTask : Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 12 falls to the last branch, which
     * treats the receiver as a WebView client.
     */
    val caseId : Int

    /**
     * The object each branch acts on; the three fields below are that branch's arguments in order,
     * and each may be null only where the branch casts it to a nullable type.
     */
    val receiver : Any?
    val firstArg : Any?
    val secondArg : Any?
    val thirdArg : Any?

    constructor(
        receiver: Any?,
        firstArg: Any?,
        secondArg : Any?,
        thirdArg : Any?,
        caseId: Int
    ) {
        // Values are stored without any check, so a wrong type or a null only shows up later, when
        // run() casts it.
        this.caseId = caseId
        this.receiver = receiver
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    // Reports a barcode scanning error through the scanner's event sink.
    constructor(
        b : V4.d_2,
        d : String?
    ) {
        // Fixes the case to 5 with a constant error code first and the message second, and leaves
        // the details null, so run() passes null details to the callback.
        caseId = 5
        this.receiver = b
        firstArg = "MOBILE_SCANNER_BARCODE_ERROR"
        secondArg = d
        thirdArg = null
    }


    /**
     * Dispatches on caseId; every branch runs synchronously on the calling thread, though some
     * only start asynchronous work and return.
     */
    override fun run() {
        when(caseId) {
            // Forwards the three arguments to J on the receiver in their stored order: the first,
            // then the executor, then the callback.
            0 -> {
                val callback = thirdArg as n3.c_2?
                val executorService = secondArg as ExecutorService?
                (receiver as k0_2).J(
                    firstArg as j0?,
                    executorService,
                    callback
                )
            }

            1 -> {
                // Runs a server-side aggregation query and completes the given source with its result.
                val client = receiver as A3.D_2
                val query = firstArg as A3.P_2
                val aggregations = secondArg as List<*>?
                val resultSource = thirdArg as TaskCompletionSource<*>?
                val datastore = client.i.b
                // Assigned in both branches below, so the listeners at the end always have a task
                // to attach to.
                val future: Task<*>
                // When this flag is false, no request is built and the result source fails with an
                // UNAVAILABLE exception instead.
                if (datastore.a_2) {
                    val grpcCallProvider = datastore.e as G3.k_2
                    val databaseId: j0 = grpcCallProvider.a

                    // Builds the query's target once and caches it in query.d, locking on the
                    // query so that concurrent runs share one target.
                    val target: A3.Y_2 = synchronized(query) {
                        if (query.d == null) {
                            query.d = query.j(query.a)
                        }
                        query.d
                    }

                    val serializer: c1_2 = databaseId.C(target)

                    // Maps each generated alias such as aggregate_1 back to the caller's alias; it
                    // is handed to the response continuation at the end so that results come back
                    // under the caller's names.
                    val serializable_variables = HashMap<String, String>()

                    val serialized_request: com.google.protobuf.G_2 = g4.z0_2.y()

                    val structured_query: W0_2 = serializer.A()
                    serialized_request.d()
                    g4.z0_2.w(serialized_request.b as g4.z0_2, structured_query)

                    val aggregates = ArrayList<g4.x0_2>()
                    // Holds aliases already seen; an aggregation whose alias repeats an earlier
                    // one is skipped, so only the first one with a given alias is sent.
                    val aliases = HashSet<String>()
                    var aggregate_count = 1
                    for (aggregation in (aggregations as List<com.google.firebase.firestore.d_2>)) {
                        if (aliases.contains(aggregation.c))
                            continue

                        val agg_alias = aggregation.c
                        aliases.add(agg_alias)
                        // Numbers count only the aggregations that are kept. For example, aliases
                        // x, x, y give aggregate_1 for x and aggregate_2 for y, because the
                        // duplicate x is skipped before the counter advances.
                        val agg_name = "aggregate_" + aggregate_count++
                        serializable_variables.put(agg_name, agg_alias)

                        val serialized_aggregation: com.google.protobuf.G_2 = g4.x0_2.A()
                        val agg_op: com.google.protobuf.G_2 = g4.M0_2.z()
                        // The field reference is built from aggregation.a() for every aggregation;
                        // only the SUM and AVERAGE branches attach it.
                        val field_path = aggregation.a()
                        agg_op.d()
                        g4.M0_2.w(agg_op.b as g4.M0_2, field_path)
                        val agg_op2 = agg_op.b() as g4.M0_2

                        // Sets exactly one operator on the aggregation for COUNT, SUM or AVERAGE;
                        // any other aggregation type throws out of run() before any listener is
                        // attached to the result source.
                        when (aggregation) {
                            is com.google.firebase.firestore.b_2 -> {
                                // COUNT
                                val ag = g4.u0_2.w()
                                serialized_aggregation.d()
                                g4.x0_2.w(serialized_aggregation.b as g4.x0_2, ag)
                            }

                            is com.google.firebase.firestore.c_2 -> {
                                // SUM
                                val ag: com.google.protobuf.G_2 = g4.w0_2.x()
                                ag.d()
                                g4.w0_2.w(ag.b as g4.w0_2, agg_op2)
                                val sum = ag.b() as g4.w0_2
                                serialized_aggregation.d()
                                g4.x0_2.x(serialized_aggregation.b as g4.x0_2, sum)
                            }

                            is com.google.firebase.firestore.a -> {
                                // AVERAGE
                                val ag: com.google.protobuf.G_2 = g4.s0_2.x()
                                ag.d()
                                g4.s0_2.w(ag.b as g4.s0_2, agg_op2)
                                val average = ag.b() as g4.s0_2
                                serialized_aggregation.d()
                                g4.x0_2.y(serialized_aggregation.b as g4.x0_2, average)
                            }
                            else -> {
                                throw RuntimeException("Unsupported aggregation")
                            }

                        }

                        serialized_aggregation.d()
                        // Each aggregation is sent under its generated name rather than the
                        // caller's alias, which is why the alias map is needed later.
                        g4.x0_2.z(serialized_aggregation.b as g4.x0_2, agg_name)
                        aggregates.add(serialized_aggregation.b() as g4.x0_2)
                    }

                    serialized_request.d()
                    g4.z0_2.x(serialized_request.b as g4.z0_2, aggregates)
                    val aggregationQuery = serialized_request.b() as g4.z0_2
                    val requestBuilder: com.google.protobuf.G_2 = g4.n0_2.z()
                    // The request carries the parent path string from the serializer together with
                    // the structured aggregation query built above.
                    val string: String = serializer.z()
                    requestBuilder.d()
                    g4.n0_2.w(requestBuilder.b as g4.n0_2, string)
                    requestBuilder.d()
                    g4.n0_2.x(requestBuilder.b as g4.n0_2, aggregationQuery)

                    val channel: G3.t_2 = grpcCallProvider.c

                    // Double-checked lazy creation of the cached method descriptor; the second
                    // read inside the class lock keeps two threads from both building and storing
                    // it.
                    var agg_query_method: C5.k0_2? = g4.V_2.c
                    if (agg_query_method == null) {
                        synchronized(g4.V_2::class.java) {
                            agg_query_method = g4.V_2.c
                            if (agg_query_method == null) {
                                val agg_query_method_builder: C3.w_2 = C5.k0_2.c()
                                // The descriptor is marked server-streaming and named after the
                                // Firestore RunAggregationQuery RPC, with marshallers built from
                                // default request and response instances.
                                agg_query_method_builder.d = C5.j0.SERVER_STREAMING
                                agg_query_method_builder.e = C5.k0_2.b("google.firestore.v1.Firestore", "RunAggregationQuery")
                                agg_query_method_builder.a_2 = true
                                val request_copy = g4.n0_2.y()
                                agg_query_method_builder.b = I5.b_2(request_copy)
                                val response_copy = g4.p0_2.w()
                                agg_query_method_builder.c = I5.b_2(response_copy)
                                agg_query_method = agg_query_method_builder.c()
                                g4.V_2.c = agg_query_method
                            }
                        }
                    }

                    val serialized_request_final = requestBuilder.b() as g4.n0_2

                    // Completed by the G3.n_2 listener, which runs on the channel's executor only
                    // after stub.a has finished and the continuation on the stub's executor has
                    // run.
                    val tcs: TaskCompletionSource<Any?> = TaskCompletionSource()
                    val stub: G3.w_2 = channel.d
                    (stub.a as Task<Any?>)
                        .continueWithTask((stub.b as H3.g_2).a, z_2(11, stub, agg_query_method))
                        .addOnCompleteListener(
                            channel.a.a,
                            G3.n_2(
                                channel,
                                tcs,
                                serialized_request_final,
                                3
                            )
                        )

                    // Converts the raw response on the provider's executor, using the alias map to
                    // restore the caller's alias names.
                    future = tcs.task.continueWith(grpcCallProvider.b.a, z_2(10, grpcCallProvider, serializable_variables))
                }

                else {
                    future = Tasks.forException<Any>(FirebaseFirestoreException(
                        "Failed to get result from server.",
                        FirebaseFirestoreException.Code.UNAVAILABLE
                    ))

                }

                // Success and failure from either branch both end up in the caller's
                // TaskCompletionSource.
                future
                    .addOnSuccessListener(A3.y(resultSource, 0))
                    .addOnFailureListener(A3.z_2(0, resultSource))
            }

            2 -> {
                // Forwards the call to the wrapped API and completes the callback.
                val arg = firstArg as H_2?
                val map = secondArg as Map<*, *>?
                val callback = thirdArg as b0.i
                val api = receiver as K.f_2
                // Only RuntimeException is caught, so other throwables leave run(); a
                // RuntimeException thrown by callback.b itself also reaches callback.d.
                try {
                    api.a.e(arg, map)
                    callback.b(null)
                } catch (exception: RuntimeException) {
                    callback.d(exception)
                }
            }

            3 -> {
                // Forwards the call to the wrapped API and completes the callback.
                val arg = firstArg as H_2?
                val map = secondArg as Map<*, *>?
                val callback = thirdArg as b0.i
                val api = receiver as L.f_2
                // Same as the previous case except that the receiver is cast to L.f_2 instead of
                // K.f_2.
                try {
                    api.a.e(arg, map)
                    callback.b(null)
                } catch (exception: RuntimeException) {
                    callback.d(exception)
                }
            }

            4 -> {
                // Hands the event to the registered transport backend and stores it.
                val transportContext = firstArg as J1.i
                val event = thirdArg as J1.h_2?
                val transportRuntime = receiver as O1.a
                val logger: Logger = O1.a.f
                try {
                    val transportFactory: K1.h_2? =
                        transportRuntime.c.a(transportContext.a)
                    // With no matching backend, the warning reads, for example, "Transport backend
                    // 'x' is not registered", and the event is not stored.
                    if (transportFactory == null) {
                        val message = "Transport backend '" + transportContext.a + "' is not registered"
                        logger.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val decoratedEvent: J1.h_2 = (transportFactory as H1.c_2).a(event)
                        val eventStore: R1.c_2 = transportRuntime.e
                        // The decorated event is written inside the event store's m call, which
                        // receives the runtime, the context and the event wrapped together.
                        val criticalSection = C3.q_2(transportRuntime, transportContext, decoratedEvent, 4)
                        (eventStore as Q1.j_2).m(criticalSection)
                    }
                } catch (exception: Exception) {
                    // Any exception from the lookup, the decoration or the store is logged with
                    // its message and not rethrown, so scheduling failures never leave run().
                    logger.warning(
                        ("Error scheduling event "
                                ) + exception.message
                    )
                }
            }

            5 -> {
                // If the scanner has no callback set, the error is dropped without notice.
                val callback = (receiver as V4.d_2).a
                if (callback != null) {
                    val details = thirdArg as HashMap<*, *>?
                    callback.b(
                        firstArg as String?,
                        secondArg as String?,
                        details
                    )
                }
            }

            6 -> {
                // Waits for the loader to finish initializing, then continues on the main looper.
                val loader = receiver as e5.c_2

                try {
                    // Blocks this thread until the loader's initialization future completes; on
                    // failure the error is logged and rethrown wrapped, so nothing is posted to
                    // the main thread.
                    loader.g.get() as e5.b_2?
                } catch (ex : Exception) {
                    Log.e(
                      "FlutterLoader",
                        "Flutter initialization failed.",
                        ex
                    )
                    throw RuntimeException(ex)
                }

                // Handler.createAsync makes posted messages asynchronous, so they are not held
                // back by sync barriers on the main looper.
                val handler = Handler.createAsync(Looper.getMainLooper())
                val callback = thirdArg as a5.B_2?
                val context = firstArg as Context?
                val callbackHandler = secondArg as Handler?
                handler.post(A3.x_2(
                    loader,
                    context,
                    callbackHandler,
                    callback
                ))

            }

            7 -> {
                // Runs a named query and returns its snapshot to the callback.
                val app = receiver as io.flutter.plugins.firebase.firestore.u_2?
                val query = firstArg as String?
                val callback = secondArg as io.flutter.plugins.firebase.auth.u_2
                val options = thirdArg as io.flutter.plugins.firebase.firestore.C_2

                try {
                    // Tasks.await blocks the calling thread and throws if called on the main
                    // thread, so this case must run on a background thread.
                    val namedQuery = Tasks.await(io.flutter.plugins.firebase.firestore.j_2.a(app).f(query)) as com.google.firebase.firestore.f0_2?
                    if (namedQuery == null) {
                        // A missing named query is reported to the callback as a
                        // NullPointerException instead of being thrown.
                        callback.c(NullPointerException("Named query has not been found. Please check it has been loaded properly via loadBundle()."))
                    } else {
                        val snapshot = Tasks.await(namedQuery.c(D.t_2.u(options.a))) as com.google.firebase.firestore.i0_2?
                        callback.a(
                            D.t_2.F(snapshot, D.t_2.t(options.b))
                        )
                    }
                } catch (exception : Exception){
                    // Every failure, including one from either await, goes to the callback through
                    // C2.d_2.I instead of escaping run().
                    C2.d_2.I(callback, exception)
                }
            }

            8 -> {
                // Runs the aggregate query on the server and returns one response per requested aggregation.
                val aggregateQuery = receiver as com.google.firebase.firestore.e
                val aggregate_source = firstArg as io.flutter.plugins.firebase.firestore.n_2
                val queries = secondArg as List<*>?
                val callback = thirdArg as io.flutter.plugins.firebase.auth.u_2

                try {
                    // Only the SERVER source is handled; any other value throws
                    // IllegalArgumentException, which the catch below passes to the callback.
                    when (aggregate_source) {
                        io.flutter.plugins.firebase.firestore.n_2.SERVER -> {
                            val snapshot = Tasks
                                .await(aggregateQuery.a(com.google.firebase.firestore.g_2.SERVER)) as com.google.firebase.firestore.f_2

                            val query_results = ArrayList<io.flutter.plugins.firebase.firestore.m_2>()
                            // Results keep the order of the requested queries; a query of any
                            // other type adds no entry, so the list can be shorter than the input.
                            for (query in queries as List<io.flutter.plugins.firebase.firestore.l_2>) {
                                when (query.a) {
                                    io.flutter.plugins.firebase.firestore.o_2.COUNT -> {
                                        val type = io.flutter.plugins.firebase.firestore.o_2.COUNT
                                        // The count is converted to a double and has no field; for
                                        // example, a count of 42 gives type COUNT, field null and
                                        // value 42.0.
                                        val value: Double = snapshot.a().toDouble()
                                        val m = io.flutter.plugins.firebase.firestore.m_2()
                                        m.a(type)
                                        m.b = null
                                        m.c = value
                                        query_results.add(m)
                                    }

                                    io.flutter.plugins.firebase.firestore.o_2.SUM -> {
                                        val type = io.flutter.plugins.firebase.firestore.o_2.SUM
                                        val fieldPath = com.google.firebase.firestore.v_2.a(query.b)
                                        val sum = snapshot.b(com.google.firebase.firestore.c_2(fieldPath, "sum"))
                                        // A null sum throws NullPointerException here, which the
                                        // outer catch passes to the callback instead of returning
                                        // a partial list.
                                        Objects.requireNonNull(sum)
                                        val value: Double = (sum as Number).toDouble()
                                        val field = query.b
                                        val m = io.flutter.plugins.firebase.firestore.m_2()
                                        m.a(type)
                                        m.b = field
                                        m.c = value
                                        query_results.add(m)
                                    }


                                    io.flutter.plugins.firebase.firestore.o_2.AVERAGE -> {
                                        val type = io.flutter.plugins.firebase.firestore.o_2.AVERAGE
                                        val fieldPath = com.google.firebase.firestore.v_2.a(query.b)
                                        val number = snapshot
                                            .c(com.google.firebase.firestore.a(fieldPath, "average")) as Number?
                                        val value: Double? = number?.toDouble()
                                        val field = query.b
                                        val m = io.flutter.plugins.firebase.firestore.m_2()
                                        m.a(type)
                                        m.b = field
                                        m.c = value
                                        query_results.add(m)
                                    }

                                    else -> {}
                                }
                            }
                            callback.a(query_results)

                        }

                        else -> {
                            throw IllegalArgumentException(
                                "Unknown AggregateSource value: $aggregate_source"
                            )
                        }
                    }
                } catch (exception: Exception){
                    C2.d_2.I(callback, exception)
                }
            }

            9 -> {
                // Builds the app options, initializes the app and completes the source with its description.
                val options = firstArg as r5.i
                val taskCompletionSource = thirdArg as TaskCompletionSource<Any?>
                val plugin = receiver as r5.c_2

                val firebaseOptions: U2.l_2
                val authDomain: String?
                try {
                    val apiKey: String? = options.a
                    // Missing API key or application ID fail here with the given message, and the
                    // source gets that exception before any app is created.
                    com.google.android.gms.common.internal.N_2.f(apiKey, "ApiKey must be set.")
                    val applicationId: String? = options.b
                    com.google.android.gms.common.internal.N_2.f(applicationId, "ApplicationId must be set.")
                    val databaseUrl: String? = options.f
                    val senderId: String? = options.c
                    val projectId: String? = options.d
                    val storageBucket: String? = options.g
                    val trackingId: String? = options.i
                    firebaseOptions =
                        U2.l_2(
                            applicationId,
                            apiKey,
                            databaseUrl,
                            trackingId,
                            senderId,
                            storageBucket,
                            projectId
                        )
                    try {
                        // Looper.prepare throws if this thread already has a looper; that
                        // exception is ignored so that repeated runs on the same thread still
                        // work.
                        Looper.prepare()
                    } catch (ignored: Exception) {
                    }
                    authDomain = options.e
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                    return
                }

                val appName = secondArg as String?
                try {
                    if (authDomain != null) {
                        // The auth domain is saved in a static map keyed by app name, and only
                        // when it is not null.
                        r5.c_2.c.put(appName, authDomain)
                    }
                    val app: U2.h_2 = U2.h_2.i(firebaseOptions, plugin.a, appName)
                    val task = TaskCompletionSource<Any?>()
                    // Runs A3.b_2 on the plugin's cached thread pool and then blocks until its
                    // task completes, so the source receives its result or its exception.
                    FlutterFirebasePlugin.cachedThreadPool.execute(A3.b_2(plugin, app, task, 29))
                    taskCompletionSource.setResult(Tasks.await(task.task) as r5.j_2?)
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                }
            }

            10 -> {
                // (WebView webView, Message onCloseMessage, Message hitTestMessage)
                val pigeon_instanceArg = o5.D_2(4)
                val client = receiver as z5.c0_2
                // Forwards the window-creation event to the client's API with the client as the
                // first argument.
                client.a.b(
                    client,
                    firstArg as WebView?,
                    secondArg as Message?,
                    thirdArg as Message?,
                    pigeon_instanceArg)
            }

            11 -> {
                // (WebView webView, SslErrorHandler handler, SslError error)
                val pigeon_instanceArg = o5.D_2(4)
                val client = receiver as z5.c0_2
                // Forwards the SSL error event, handler included, to the client's API.
                client.a.l(
                    client,
                    firstArg as WebView?,
                    secondArg as SslErrorHandler?,
                    thirdArg as SslError?,
                    pigeon_instanceArg)
            }


            12 -> {
                // (WebView webView, WebResourceRequest request, WebResourceError error)
                val pigeon_instanceArg = o5.D_2(4)
                val args = arrayOfNulls<Any>(4)
                val client = receiver as z5.c0_2
                val api: z5.j_2 = client.a
                args[0] = client
                // These casts are to non-null types, so a null WebView, request or error throws
                // here, before any message is sent.
                args[1] = firstArg as WebView
                args[2] = secondArg as WebResourceRequest
                args[3] = thirdArg as WebResourceError
                val registrar: B.l_2 = api.a
                val codec: k5.m_2 = registrar.n()

                val channelName: String =
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError"
                // Sends the client, view, request and error as one list on the named Pigeon
                // channel through the registrar's codec, with z5.J_2 handling the reply.
                S3.v_2(registrar.c as k5.f_2?, channelName, codec, null)
                    .M(O5.j_2.J(args), z5.J_2(13, pigeon_instanceArg))
            }

            else -> {
                // (WebView webView, WebResourceRequest request, WebResourceResponse response)
                val pigeon_instanceArg = o5.D_2(4)
                val client = receiver as z5.c0_2
                // Forwards the HTTP error response event to the client's API; any other case
                // number also lands here.
                client.a.j(
                    client,
                    firstArg as WebView?,
                    secondArg as WebResourceRequest?,
                    thirdArg as WebResourceResponse?,
                    pigeon_instanceArg)
            }
        }
    }



}
