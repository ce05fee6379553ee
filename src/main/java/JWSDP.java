/*
 * Launches the installer. Unless a -console or -silent argument is given, it first checks that an
 * AWT display can be opened and pushes a replacement system event queue. If that fails it exits
 * with status 1; otherwise it passes the arguments unchanged to run.main. At build time it also
 * adds its own class to the product build.
 */
import com.installshield.product.ProductAction;
import com.installshield.product.ProductBuilderSupport;
import com.sun.jwsdp.installer.NoNullPointerEventQueue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.IOException;

public class JWSDP
extends ProductAction
{
    public void build( ProductBuilderSupport support )
    {
        // An IOException from putClass is only logged, so the build carries on without this class.
        super.build( support );
        
        try {
            support.putClass( "JWSDP" );
        } catch (IOException e) {
            support.logEvent( this, "err", "JWSDP.build() method failed" );
        }
    }

    public static void main( final String[] args )
    {
        boolean checkX11 = true;
        // One matching flag anywhere in the arguments is enough to skip the display check, so the
        // loop stops at the first match.
        for (int i = 0; i < args.length; i++) {
            if (
                "-console".equals(args[i])
                || "-silent".equals(args[i])
                ) {
                // We do not need to initialize X in these modes.
                checkX11 = false;
                break;
            }
        }
        if (checkX11) {
            try {
                // Ensure graphics environment is available
                Frame frame = new Frame();
                Window window = new Window(frame);
                
                // On 1.2 runtimes the window is shown and hidden once, so its native peer is
                // created inside the try.
                if (System.getProperty("java.version").startsWith("1.2")) {
                    window.setVisible(true);
                    window.setVisible(false);
                }
                EventQueue queue = Toolkit.getDefaultToolkit().
                    getSystemEventQueue();
                // Events dispatched after this go through the pushed NoNullPointerEventQueue.
                queue.push(new NoNullPointerEventQueue());
            } catch (Throwable t) {
                System.err.println(t.getMessage());
                System.exit(1);
            }
        }

        run.main( args );
    }
}
