package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.model.Identifiable;
import devmgr.api.model.MappableObject;
import devmgr.api.model.Named;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbol.SYMbolAPIClientV1;
import devmgr.api.symbol.SystemAttributeDefaults;
import devmgr.api.symbol.SystemAttributeDefaultsReturned;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * &lt;&lt;Class&gt;&gt; AbstractSymbolService
 * 
 */
public class AbstractSymbolService {


	protected static final boolean staticCheck = false;

    /**
     * Pass through callback that updates the device and waits for the update to complete
     *
     * @param input   arbitrary input to be passed to the return; only done as an object so that it
     *                can be chained (e.g. some other call to update the device can be performed as a
     *                precondition to this method). This isn't a Symbol return though so it isn't
     *                checked.
     * @return the input param
     * @throws Exception
     */
    protected <T> T updateDevice(T input) throws Exception
    {
        // Blocks until the device model has been refreshed.
        device.requestAndWaitForUpdate();
        return input;
    }

    /**
     * Checks the return code for the given operation
     *
     * @param result the result to check
     * @return the unmodified result object if it suggests a successful operation (to enable
     *         chaining)
     * @throws SanModelException if the status suggests the operation was unsuccessful
     */
    protected static ReturnCodeWithRefList checkResult(ReturnCodeWithRefList result)
            throws SanModelException
    {
        checkResult(result.getReturnCode());
        return result;
    }

    /**
     * Checks the return code for the given operation
     *
     * @param result the result to check
     * @return the unmodified result object if it suggests a successful operation (to enable
     *         chaining)
     * @throws SanModelException if the status suggests the operation was unsuccessful
     */
    protected static ReturnCodeWithRef checkResult(ReturnCodeWithRef result)
            throws SanModelException
    {
        checkResult(result.getReturnCode());
        return result;
    }

    /**
     * Checks the return code for the given operation
     *
     * @param result the result to check
     * @return the unmodified result object if it suggests a successful operation (to enable
     *         chaining)
     * @throws SanModelException if the status suggests the operation was unsuccessful
     */
    protected static ReturnCode checkResult(@Nullable ReturnCode result) throws SanModelException
    {
        // A missing return code is reported as internalError rather than as success.
        if (null == result) {
            throw SanModelException.mkSymbolException(ReturnCode.internalError);
        }
        // ok, background and arvmRoleChangeInProgress all count as success; every other code
        // throws.
        switch (result) {
            case ok:
            case background:
            case arvmRoleChangeInProgress:
                // ok; propagate forward
                break;
            default:
                // otherwise throw an exception
                throw SanModelException.mkSymbolException(result);
        }
        return result;

    }

    /**
     * Heuristic to determine if the conditions that produced the provided return code are likely to
     * resolve
     *
     * @param returnCode the code to check for retryability
     * @return true if the provided code suggests that an operation may be retried, false otherwise
     */
    protected static boolean returnCodeSuggestsRetry(ReturnCode returnCode)
    {
        boolean result = false;
        // Only remoteInvalidCfgGen is retryable. A null code throws NullPointerException from the
        // switch.
        switch (returnCode) {
            case remoteInvalidCfgGen:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Interface that supports retrying a callback when a failure condition is met
     *
     * @param <T> the datatype produced by the operation
     */
    public interface Retryable<T>
    {

        /**
         * Method that carries out the operation
         *
         * @param retry the number of times this operation has been retried (zero indexed, so first
         *              call is retry = 0)
         * @return the result of the operation, if it succeeded
         * @throws Exception if the operation or a precondition failed
         */
        T call(int retry) throws Exception;

        /**
         * Predicate that determines if another attempt should be made to carry out the operation
         * @param result the result of the previous call
         * @return true if the operation should be attempted again
         */
        boolean tryAgain(T result);
    }

    /**
     * The first attempt always runs. Each later attempt runs only while tryAgain is true, up to
     * retries extra calls. With retries = 2 the calls are call(0), call(1), call(2). Zero or
     * negative means a single call. The last result is returned even if tryAgain is still true. An
     * exception ends the loop at once.
     */
    public static <T> T call(int retries, Retryable<T> callable) throws Exception
    {
        T result = callable.call(0);
        for (int i = 1; i <= retries && callable.tryAgain(result); i++) {
            result = callable.call(i);
        }
        return result;
    }


	/**
	 * Finds a controller in the device by id.
	 * @param controllerRef The identifier of the controller to find.
	 * @return The controller entity or an absent value when none match the given id.
	 */
	public Optional<Controller> findController(@Nonnull String controllerRef)
	{
		// No graph yields an absent value.
		Controller ret = null;
		ObjectBundle graph = device.getGraph();
		if (graph != null) {
			for (Controller controller : graph.getController()) {
				if (controller.getControllerRef().equals(controllerRef)){
					ret = controller;
					break;
				}
			}
		}
		return Optional.fromNullable(ret);
	}

	/**
	 * Finds the alternate controller in the device with an id other than the one provided
	 * @param primaryControllerRef The identifier of the controller to exclude.
	 * @return The controller entity or an absent value when none match the given id.
	 */
	public Optional<Controller> findAlternateController(@Nonnull String primaryControllerRef)
	{
		Controller ret = null;
		ObjectBundle graph = device.getGraph();
		if (graph != null) {
			// Returns the first controller in graph order whose ref differs; with more than two
			// controllers, that is not necessarily a specific one.
			for (Controller controller : graph.getController()) {
				if (!controller.getControllerRef().equals(primaryControllerRef)){
					ret = controller;
					break;
				}
			}
		}
		return Optional.fromNullable(ret);
	}

	/**
	 * Starts empty, so the first getSystemDefaults call always fetches.
	 */
	private SoftReference<SystemAttributeDefaults> defaults = new SoftReference<SystemAttributeDefaults>(null);
	/**
	 * Name of the device lock guarding the cached system defaults.
	 */
	private static final String SYSTEM_DEFAULTS_LOCK = "SystemAttributeDefaults";
	/**
	 * Method that will load and cache the system defaults for a given device.  This uses a {@link SoftReference} so that even though this
	 * info won't change, the GC still has the option of collecting this object if it's not being currently referenced by the caller.
	 * The lookup is done while holding the device's write lock for the system defaults.
	 *
	 * @return The default settings for this device.
	 * @throws Exception if a symbol error or other exception occurs
	 */ 
	public SystemAttributeDefaults getSystemDefaults() throws Exception {
		// A write lock, because the lookup may replace the cached reference; concurrent callers
		// wait instead of fetching twice.
		device.getLockByName(SYSTEM_DEFAULTS_LOCK).writeLock().lock();
		try { 
			SystemAttributeDefaults ret = defaults.get();
			if (ret == null) {
				try(FTClient client = device.getConPool().getFTClient()){
					SystemAttributeDefaultsReturned result = (SystemAttributeDefaultsReturned) client.call("getSystemAttributeDefaults", null);
					// On failure nothing is cached, so the next call fetches again.
					if (result.getReturnCode() != ReturnCode.ok) { 
						throw SanModelException.mkSymbolException(result.getReturnCode());
					}
					ret = result.getDefaults();
					// The collector may clear this under memory pressure; the next call then
					// fetches again.
					defaults = new SoftReference<SystemAttributeDefaults>(ret);
				}
			}
			return ret;
		} finally { 
			device.getLockByName(SYSTEM_DEFAULTS_LOCK).writeLock().unlock();
		}
	}

	/**
	 * {@link com.google.common.base.Predicate} that compares identifiable objects based on their
	 * reported id values
	 */
	protected static class FindById implements Predicate<Identifiable>
	{
		private String id;

		FindById(String id)
		{
			this.id = id;
		}

		@Override
		public boolean apply(@Nullable Identifiable identifiable)
		{
			// Null elements never match. id must be non-null, which findById checks first.
			if (identifiable == null) {
				return false;
			} else {
				return id.equals(identifiable.getId());
			}
		}
	}

	/**
	 * {@link Function} that extracts an id property from identifiable objects
	 */
	public static class KeyExtractor implements Function<Identifiable, String>
	{
		@Override
		public String apply(@Nullable Identifiable identifiable)
		{
			String id = null;
			if (identifiable != null) {
				id = identifiable.getId();
			}
			return id;
		}
	}

	/**
	 * {@link Function} that extracts a name property from named objects
	 */
	public static class NameExtractor implements Function<Named, String>
	{
		@Override
		public String apply(@Nullable Named namedObject)
		{
			String name = null;
			if (namedObject != null) {
				name = namedObject.getName();
			}
			return name;
		}
	}
    
    /**
     * Key extracting strategy for indexing object by id
     */
    protected static final Function<Identifiable, String> keyExtractor = new KeyExtractor();

    /**
     * Key extracting strategy for getting object names
     */
    private static final Function<Named, String> nameExtractor = new NameExtractor();

    /**
     * Get a {@link Set} of the {@link Identifiable#getId()} values found in a given {@link
     * Iterable} of {@link Identifiable}s.
     *
     * @param iterable a list of objects that implements {@code Identifiable}
     * @param <T>      the type of the objects in {@code iterable}
     * @return a {@code Set} of the {@code String} {@code Id} values found
     */
    public <T extends Identifiable> Set<String> getKeySet(Iterable<T> iterable)
    {
        // toSet collapses duplicate ids. A null element or a null id throws, because immutable
        // sets reject null.
        return FluentIterable.from(iterable).transform(keyExtractor).toSet();
    }

    /**
     * Get a {@link Set} of the {@link Named#getName()} values found in a given {@link Iterable}
     *
     * @param iterable a list of objects that implements {@link Named}
     * @param <T>      the type of the objects in {@code iterable}
     * @return a {@code Set} of the {@code String} {@code name} values found
     */
    public <T extends Named> Set<String> getUniqueNames(Iterable<T> iterable)
    {
        // Duplicate names collapse. A null element or a null name throws.
        return FluentIterable.from(iterable).transform(nameExtractor).toSet();
    }

    /**
     * {@link Comparator} that compares named objects by their name (disregarding case)
     */
    private static final Comparator<Named> caseInsensitiveNameComparator = new Comparator<Named>()
    {
        @Override
        public int compare(Named o1, Named o2)
        {
            // Two null names compare equal. A single null name throws from CASE_INSENSITIVE_ORDER.
            return Objects.compare(o1.getName(), o2.getName(), String.CASE_INSENSITIVE_ORDER);
        }
    };

    /**
     * Sort an arbitrary {@link Collection} of named object by name (sorted case-insensitive by
     * name)
     *
     * @param collection the collection to be sorted
     * @param <T>        the type of entity being sorted
     * @return an immutable, sorted list of the given objects
     */
    public static <T extends Named> ImmutableList<T> sortByName(Collection<T> collection)
    {
        // The sort is stable, so names that differ only in case keep their input order, e.g. "a"
        // and "A".
        return FluentIterable.from(collection).toSortedList(caseInsensitiveNameComparator);
    }

    /**
     * Index an arbitrary collection of identifiable objects by id
     *
     * @param items the objects to be indexed
     * @param <T>   the type of the objects to be indexed
     * @return immutable map of the given objects indexed by id
     */
    public static <T extends Identifiable> ImmutableMap<String, T> indexById(Iterable<T> items)
    {
        // Duplicate ids throw IllegalArgumentException, and a null id throws as well.
        return Maps.uniqueIndex(items, keyExtractor);
    }

    /**
     * Get an identifiable object from an arbitrary collection based on id
     *
     * @param items the {@link Iterable} to search
     * @param id    the id to search for
     * @param <T>   the type of entity being searched
     * @return the object associated with the given id, if present, or an absent value if the id
     *         could not be found
     */
    public static <T extends Identifiable> Optional<T> findById(Iterable<T> items, String id)
    {
        Optional<T> result;
        if (id == null) {
            result = Optional.absent();
        } else {
            // Returns the first match; later elements with the same id are ignored.
            result = FluentIterable.from(items).firstMatch(new FindById(id));
        }
        return result;
    }

    /**
     * Load an arbitrary array of identifiable objects and get a specific object based on id
     *
     * @param items the identifiable objects to be searched
     * @param id    the id to use for selecting an object
     * @param <T>   the type of the objects being searched
     * @return the object with the given id or an absent value if it could not be found
     */
    public static <T extends Identifiable> Optional<T> findById(T[] items, String id)
    {
        T target = null;
        if (id == null) {
            return Optional.absent();
        }
        // Unlike the Iterable variant, a null element here throws NullPointerException.
        for (T elem : items) {
            if (id.equals(elem.getId())) {
                target = elem;
                break;
            }
        }
        return Optional.fromNullable(target);
    }

	protected FTClient getClient(MappableObject volume) {
		FTClient client;
		// Without a volume, the pool's default client is used; otherwise the volume's current
		// owning controller is used.
		if (volume != null) {
			client = getClient(volume.getCurrentControllerId());
		} else {
			client = getClient();
		}
		return client;
	}

	protected FTClient getClient() {
		return device.getConPool().getFTClient();
	}

	protected FTClient getClient(String controllerRef) {
		return device.getConPool().getFTClient(controllerRef, true);
	}

	private static final Logger LOG = LoggerFactory.getLogger(AbstractSymbolService.class);
	protected StorageDevice device; 

	/**
	 * Constructs an object able to check an arbitrary condition on the
	 * storage device.
	 *
	 * @param device - The device to query graph for a given condition.
	 */
	public AbstractSymbolService(StorageDevice device){
		this.device = device;
	}

	/**
	 * Retries polling the graph cache to see if a fairly arbitrary condition happens
	 * A condition is any predicate that takes the Bundle as input and returns a
	 * boolean value.
	 *
	 * @param maxRetries - The amount of retries to update the graph cache until the
	 *                     condition is met.
	 * @param sleepTimeInMs - The amount of time in ms to sleep between graph updates.
	 * @param predicate   - The predicate that applies the condition.
	 *
	 * @return True if condition held and false if maxRetries was exceeded.
	 */
	protected boolean retryGraphUpdateUntilCondition(int maxRetries, int sleepTimeInMs, Predicate<ObjectBundle> predicate) throws Exception{
		int retryCount = 0;
		boolean conditionHolds = false;
		// maxRetries = 3 allows up to 4 polls, because the loop continues while retryCount <=
		// maxRetries. Each poll sleeps first, so the minimum wait is one sleep even when the
		// condition already holds.
		Preconditions.checkArgument(maxRetries >= 1, "Max retries must be greater than zero!");
		do {
			//Wait
			TimeUnit.MILLISECONDS.sleep(sleepTimeInMs);
			//Update the graphs cache and grab the entity
			device.requestAndWaitForUpdate();
			ObjectBundle graph = device.getGraph();
			//Increment the retry count for evaluation.
			retryCount++;
			//call the predicate on the graph bundle.
			conditionHolds = predicate.apply(graph);
		} while(!conditionHolds && retryCount <= maxRetries);

		if(LOG.isTraceEnabled()) {
			if(conditionHolds) {
				// retryCount is the number of polls made, including the first.
				LOG.trace( retryCount + " retries used updating graph on device " + device.getId() + "." );
			} else {
				LOG.trace( "Exceeded retry count of: " + retryCount + " updating "
						+ "graph on device " + device.getId() + "!" );
			}
		}
		return conditionHolds;
	}

	protected static final SYMbolAPIClientV1 symbol = null;

}
