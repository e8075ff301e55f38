/* Stand-ins for the platform: runs the REST stand-in and TLV receivers in the foreground. */
package standin;

import com.syberel.cbb.caculator.odae.socket.ManiFestConfigData;

import java.nio.file.Paths;
import java.util.Arrays;

public class StandIns {

    /** Args: folder restPort certDir tlsPort...; the keystore password is read from certDir/manifest.json. */
    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("usage: StandIns <folder> <restPort> <certDir> <tlsPort>...");
            System.exit(2);
        }
        RestStandIn rest = new RestStandIn(Paths.get(args[0]), Integer.parseInt(args[1]));
        char[] password = ManiFestConfigData.getServerKey(args[2] + "/manifest.json").toCharArray();
        for (int i = 3; i < args.length; i++) {
            new TlvReceiver(Integer.parseInt(args[i]), args[2], password);
        }
        System.out.println("REST stand-in serving " + args[0] + " on 127.0.0.1:" + rest.getPort()
                + ", TLV receivers on 127.0.0.1 ports " + Arrays.toString(Arrays.copyOfRange(args, 3, args.length)));
        Thread.currentThread().join();
    }
}
