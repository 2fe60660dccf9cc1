/*
 * Sizes a FairResourcePool from example/pool.xml, then reserves and releases its resources.
 * Run from the project root after the build:
 *   java -cp "target/classes:target/dependency/*" example/PoolExample.java
 */

import com.garridor.util.IProperty;
import com.garridor.util.TimeoutException;
import com.garridor.util.XMLFileProperty;
import com.garridor.util.resourcepool.FairResourcePool;
import com.garridor.util.resourcepool.ResourceHandle;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PoolExample {

	public static void main(String[] args) throws Exception {
		// BasicConfigurator attaches a console appender to the root logger, and raising the level
		// to WARN keeps the pool's lower-level logging out of the printed output.
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);

		// Only the "Pool" element of the XML file is handed to the pool; TimeoutSeconds is read
		// from the same element here just for the message.
		IProperty settings = new XMLFileProperty("example/pool.xml").get("Pool");
		FairResourcePool pool = new FairResourcePool(settings);
		pool.setName("example");
		System.out.println("Pool sized " + pool.maxResources() + " from example/pool.xml, waits "
				+ settings.getIntProperty("TimeoutSeconds") + " s for a resource");

		// Both reservations succeed at once only if pool.xml gives the pool at least two
		// resources.
		ResourceHandle first = pool.reserveResource(101);
		ResourceHandle second = pool.reserveResource(102);
		System.out.println("Reserved " + first.getResourceId() + " and " + second.getResourceId()
				+ ", in use: " + pool.usage());

		try {
			// The printed message expects both resources to be held here, so this call waits out
			// the configured timeout and throws TimeoutException.
			pool.reserveResource(103);
		} catch (TimeoutException ex) {
			System.out.println("Reserving 103 timed out: all are in use");
		}

		// The release is made by the same id passed to reserveResource, which frees a resource, so
		// reserving 103 again succeeds without waiting.
		pool.releaseResource(101);
		System.out.println("Released 101, in use: " + pool.usage());

		ResourceHandle third = pool.reserveResource(103);
		System.out.println("Reserved " + third.getResourceId() + ", in use: " + pool.usage());

		pool.clear();
		System.out.println("Cleared, available: " + pool.availableResources() + " of " + pool.maxResources());
	}
}
