/*
 * Acts as the Android Application for a lottery sales terminal: it binds printer services and
 * fetches pending draws at startup, then holds shared state such as login data, ticket lists,
 * draws and one Bluetooth printer connection. Ticket and report printing is written out once per
 * printer path: the sunmiPrinter and iposPrinter service proxies, posPrinter, the csapi helpers,
 * and raw ESC/POS bytes over an RFCOMM socket. Each print method decodes a logo from raw
 * resources, calls loadLoginInfo to refresh shopInfo, bank and center, then emits header, grouped
 * bet lines, promotions and totals. The Bluetooth paths run closeConnections, loadPrinterName,
 * findBluetoothPrinter and connectBluetoothPrinter in that order before writing.
 */
package com.example.lotto;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import background.BmpWriter;
import app.lotto.background.PrinterServiceConnection;
import app.lotto.background.SerialReaderRunnable;

import com.iposprinter.iposprinterservice.IPosPrinterCallback;
import com.iposprinter.iposprinterservice.IPosPrinterService;

import command.Constants;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The platform creates one instance per process; onCreate stores it in the static instance field,
 * and the public fields below carry state between the print methods and any other code that
 * reaches them through getInstance.
 */
public class App extends Application {
    /**
     * Set in onCreate after the first service bind call; until that line runs, getInstance returns
     * null.
     */
    public static App instance;
    /**
     * Created in onCreate with this context; in this class only printTicketAsync drives it, first
     * through reset(0) and then line by line.
     */
    public printer.PosPrinter posPrinter;
    /**
     * Only read back by getDeviceHelper; this class does not assign it, so it is null unless other
     * code stores a value.
     */
    public service.PrinterService deviceHelper;

    // Sèvis Sunmi impresyon
    public IWoyouService sunmiPrinter;

    // Iposservice imprime
    public IPosPrinterService iposPrinter;

    /**
     * Decoded again at the start of each print method. This matters because scaleBitmap recycles
     * the bitmap it receives, so after printTicketCsApi or printTicketAsync this field refers to a
     * recycled bitmap until the next reload.
     */
    public Bitmap logoBitmap;
    /**
     * Holds the raw resource stream of the most recent logo decode; each print method overwrites
     * it with a fresh stream.
     */
    public InputStream logoStream;
    /**
     * Built by loadLoginInfo from the Central preference and null before its first successful
     * call; the ticket and report methods read name, address, phone, message and slogan from it.
     */
    public model.CentralInfo shopInfo;

    // Monu enpresyon
    public static final byte[] alignLeft = {
            27, 97, 0
    };
    /**
     * ESC/POS justification command: the last byte selects the mode, 1 here for center and 0 in
     * alignLeft. The Bluetooth methods write these raw bytes into outputStream between text
     * blocks.
     */
    public static final byte[] alignCenter = {
            27, 97, 1
    };

    // ************** Fonksyon enpresyon Bluetooth *********************/
    public OutputStream outputStream = null;
    /**
     * Taken from the socket by connectBluetoothPrinter, which also hands this object to the reader
     * thread; closeConnections closes the stream but leaves the reference in place, so a non-null
     * value does not mean an open stream.
     */
    public InputStream inputStream = null;
    /**
     * Replaced on each connectBluetoothPrinter call; closeConnections closes it last, after both
     * streams.
     */
    public BluetoothSocket socket;
    /**
     * Chosen by findBluetoothPrinter from the bonded devices by name. When no name matches, the
     * field keeps its earlier value, which is null on first use; connectBluetoothPrinter then
     * throws on it inside its own catch.
     */
    public BluetoothDevice printerDevice;
    /**
     * Filled by loadPrinterName from the blthPrinter preferences, empty when nothing was saved;
     * findBluetoothPrinter compares it to bonded device names ignoring case.
     */
    public String printerName = "";
    /**
     * Cleared by connectBluetoothPrinter just before the reader thread starts and set by
     * closeConnections before it closes the streams; volatile makes each write visible at once to
     * other threads.
     */
    public volatile boolean closed;
    /**
     * A fresh 1024-byte array is allocated, and bytesRead set to 0, on every connect, so nothing
     * from an earlier connection carries over to the reader thread started there.
     */
    public byte[] buffer;
    public int bytesRead;
    // ****************************************************************/

    public int totalBet = 0;

    // Vars for all ticket print
    public ArrayList<model.TicketBet> tickets = new ArrayList<>();
    /**
     * Replaced in loadLastTicket with a new list holding the same TicketBet objects as tickets;
     * the list is new but the elements are shared, so changing a bet through one list shows in the
     * other.
     */
    public ArrayList<model.TicketBet> savedTickets = new ArrayList<>();
    /**
     * Raw Tirages array from the latest successful pending-draws response; it is assigned on the
     * HTTP callback thread, not the main thread.
     */
    public JSONArray tirages;
    /**
     * bank, center and userJson hold the inner nameValuePairs objects unwrapped by loadLoginInfo;
     * they stay null until that method gets past each of them.
     */
    public JSONObject bank = null;
    public JSONObject center = null;
    public JSONObject userJson = null;
    /**
     * Rebuilt on each successful pending-draws response in step with draws: for each parsed draw
     * its abreviation is added here and a model.Tirage there, so the same index refers to the same
     * draw in both lists.
     */
    public ArrayList<String> abbreviations = new ArrayList<>();
    public ArrayList<model.Tirage> draws = new ArrayList<>();

    /**
     * Passed as the result callback to each sunmiPrinter call; its body is empty, so this class
     * adds nothing to how results come back.
     */
    public ICallback callback = new ICallback.Stub() {
    };

    /**
     * Counterpart of callback for the iposPrinter calls, with an equally empty body.
     */
    public IPosPrinterCallback printCallback = new IPosPrinterCallback.Stub() {};

    /**
     * Returns the static field set in onCreate; code that runs before Application.onCreate, such
     * as a ContentProvider's onCreate, sees null.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * Order of the steps: bind the first printer service, publish instance, create posPrinter,
     * start the draw request, relax StrictMode, then bind a second service chosen by the
     * manufacturer. Each bind completes later through its ServiceConnection, so the printer
     * proxies are still null right after this method returns.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The intent names its component with the same string as package and class; startService
        // keeps that service running on its own, and bindService with BIND_AUTO_CREATE creates it
        // if needed and delivers the binder to the PrinterServiceConnection built around this app.
        Intent intent = new Intent();
        intent.setClassName("com.sagereal.printer", "com.sagereal.printer");
        startService(intent);
        bindService(intent, new PrinterServiceConnection(this), BIND_AUTO_CREATE);

        instance = this;
        posPrinter = new printer.PosPrinter(this);

        // Initialization of tirage list
        fetchPendingDraws();

        try {
            // permitAll lifts every thread-policy check on the main thread, so disk and network
            // calls made there no longer trigger StrictMode; several methods here write files and
            // socket streams on whatever thread calls them.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // A VmPolicy built from an empty builder replaces the default VM policy with one that
            // detects nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                builder.detectFileUriExposure();
            }

            // Built only for the side effects of its constructor; the object is not stored. Any
            // exception here or in the StrictMode setup is swallowed by the empty catch, and
            // onCreate goes on to the manufacturer checks.
            new csapi.PrinterConnection(this);
        } catch (Exception e) {
        }

        // Build.MANUFACTURER picks at most one of the two bindings below. The first test is
        // case-sensitive, so the string must match exactly; the second lowercases first and so
        // accepts any casing.
        String manufacturer = Build.MANUFACTURER;
        // Execute pou sunmi
        if (TextUtils.equals(manufacturer, "SUNMI")) {
            // Package plus action makes the service intent explicit, which bindService requires on
            // Android 5.0 and later; sunmiConnection receives the binder and fills sunmiPrinter
            // when the connection arrives.
            Intent intentSunmi = new Intent();
            intentSunmi.setPackage("woyou.aidlservice.jiuiv5");
            intentSunmi.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            startService(intentSunmi);
            bindService(intentSunmi, sunmiConnection, BIND_AUTO_CREATE);
        }

        // Execute pou Iposservice
        if (TextUtils.equals(manufacturer.toLowerCase(), "alps")) {
            // Same explicit package-plus-action pattern for the second service; iposConnection
            // fills iposPrinter once bound, and until then the ipos print methods work against a
            // null field.
            Intent intentIpos = new Intent();

            intentIpos.setPackage("com.iposprinter.iposprinterservice");
            intentIpos.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
            startService(intentIpos);
            bindService(intentIpos, iposConnection, BIND_AUTO_CREATE);
        }

        // Logged after both checks, so the log shows the value that decided which service, if any,
        // was bound.
        Log.d("MANUFACTURER", manufacturer);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The platform calls onTerminate only in emulated process environments, not on production
     * devices, so it is not a place where cleanup would run on a real terminal.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * The User, Bank and Central preferences hold JSON that wraps the real fields under
     * "nameValuePairs". A missing or empty entry makes JSONObject throw JSONException, and every
     * printing method calls this first.
     */
    public final void loadLoginInfo() throws JSONException {
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // Only the User entry's inner object is kept; nothing here reads fields from it. An empty
        // or missing User entry throws at this line, before Bank and Central are read, leaving
        // bank, center and shopInfo as they were.
        userJson = new JSONObject(sharedPreferences.getString("User", "")).getJSONObject("nameValuePairs");

        // Enpotan enfomasyon sou bank la
        String json = sharedPreferences.getString("Bank", "");
        // Bank is unwrapped in two steps into the same field, so when the second step throws, bank
        // is left holding the outer object rather than the inner one.
        bank = new JSONObject(json);
        bank = bank.getJSONObject("nameValuePairs");

        // Enpotan enfomasyon sou sant sedula
        json = sharedPreferences.getString("Central", "");
        // Same two-step unwrap as bank: a Central entry without nameValuePairs leaves center
        // holding the outer object and shopInfo unchanged.
        center = new JSONObject(json);
        center = center.getJSONObject("nameValuePairs");
        // getString throws for a missing or null key and turns other values into text, so a
        // numeric telephone still prints; all five keys must be present for shopInfo to be
        // rebuilt.
        String name = center.getString("nom");
        String address = center.getString("adresse");
        String phone = center.getString("telephone");
        String message = center.getString("message");
        String slogan = center.getString("slogan");

        // shopInfo is replaced on each call, so the values printed are those saved in Central at
        // the time of printing.
        shopInfo = new model.CentralInfo(name, address, phone, message, slogan);
    }

    // Reloads the last saved ticket and opens the sale screen with it
    public void loadLastTicket() {
        // lastTicket and List_key live in the same list preferences file; this method reads the
        // first and overwrites the second.
        SharedPreferences sharedPreferences = getSharedPreferences("list", MODE_PRIVATE);
        // Gson returns null for an empty string, which is what a missing lastTicket yields; that
        // case falls into the branch below that resets tickets to an empty list and opens nothing.
        tickets = new Gson().fromJson(sharedPreferences.getString("lastTicket", ""),
                new TypeToken<ArrayList<model.TicketBet>>() {}.getType());
        if (tickets == null) {
            tickets = new ArrayList<>();
        } else {
            // savedTickets gets a new list with the same elements, in order, and that list is
            // written as JSON under List_key before the sale screen opens.
            savedTickets = new ArrayList<>();
            for (model.TicketBet tb : tickets) {
                savedTickets.add(tb);
            }
            SharedPreferences.Editor editor = getSharedPreferences("list", MODE_PRIVATE).edit();
            editor.putString("List_key", new Gson().toJson(savedTickets));
            editor.apply();
            // An Application context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK; without the flag startActivity throws.
            startActivity(new Intent(this, VenteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // Montre ke enprime a pare
    public ServiceConnection sunmiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the service's AIDL proxy; the print methods use the
            // field directly, so they work only after this callback has run.
            sunmiPrinter = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection is lost; a later printTicketSunmi call then
            // fails on the null field and returns false.
            sunmiPrinter = null;
        }
    };

    // Montre ke enprime a pare
    public ServiceConnection iposConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the IPosPrinterService proxy; the disconnect callback below does
            // not touch this field.
            iposPrinter = IPosPrinterService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Opens an RFCOMM connection to printerDevice and starts a reader thread on it. Both failure
     * levels are only logged: the caller continues either way, and its first write to outputStream
     * then throws, since the stream is null or the one closeConnections already closed.
     */
    public void connectBluetoothPrinter() {
        try {
            // Cleared first so that if socket creation throws, the field does not still point at
            // the previous, closed socket.
            socket = null;
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");// Serial Port Profile
            // The insecure variant does not require an authenticated link key; the UUID is looked
            // up through SDP on the remote device.
            socket = printerDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            // connect blocks the calling thread until the link is up or fails; on failure the
            // streams below are not reassigned and keep their previous values.
            socket.connect();
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            try {
                // new Handler() binds to the calling thread's Looper and throws if that thread has
                // none; the inner catch then logs it and the reader thread is not started, while
                // the connected streams stay open for writing.
                final Handler handler = new Handler();
                // Byte 10 is the ASCII newline; it is handed to SerialReaderRunnable together with
                // the handler.
                final byte delimiter = 10;
                // closed, bytesRead and buffer are reset before the thread is created, so the new
                // reader starts from a clean state rather than what the last connection left.
                closed = false;
                bytesRead = 0;
                buffer = new byte[1024];
                // The runnable gets this App, so it can reach the shared stream, buffer and closed
                // fields; the Thread object is not kept, so nothing here joins or interrupts it.
                Thread thread = new Thread(new SerialReaderRunnable(this, delimiter, handler));
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Saves the bitmap as a 24-bit BMP file, then sends it to the printer service
    public void saveAndPrintBitmap(Bitmap bitmap, Bitmap.Config config) {
        // Drawing onto a new bitmap converts the image to the requested config. Areas that are
        // transparent in the source stay transparent in the copy; their pixels read back as 0 and
        // end up black in the file below.
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(copy);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        // The file name comes from the config, for example ARGB_8888.bmp in the Download folder,
        // so each call with the same config overwrites the same file.
        Uri uri = Uri.parse("file:///sdcard/Download/" + copy.getConfig() + ".bmp");
        int width = copy.getWidth();
        int height = copy.getHeight();
        int rowBytes = width * 3;
        // Each 24-bit BMP row must be padded to a multiple of 4 bytes, and with 3 bytes per pixel
        // the pad equals width % 4. Width 5: 15 bytes plus 1 pad is 16; width 6: 18 plus 2 is 20.
        // With width 5 and height 10, imageSize is 160.
        int imageSize = (width % 4 + rowBytes) * height;
        try {
            // The path is resolved by BmpWriter.getPath from the file Uri; if the file does not
            // exist it is created before the stream opens.
            String path = BmpWriter.getPath(this, uri);
            Log.e("bmpsave", "photo save path : " + path);
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(path);
            // File header
            BmpWriter.writeWord(stream, 19778);
            // File header: a two-byte signature, the total size, two reserved zero words and the
            // pixel offset 54, which is the 14-byte file header plus the 40-byte info header. For
            // the 160-byte example the size written is 214.
            BmpWriter.writeDword(stream, imageSize + 54);
            BmpWriter.writeWord(stream, 0);
            BmpWriter.writeWord(stream, 0);
            BmpWriter.writeDword(stream, 54L);
            // Info header
            BmpWriter.writeDword(stream, 40L);
            // Info header after its size of 40: width, height, 1 plane, 24 bits per pixel,
            // compression 0 for none, the pixel data size, two zero resolution fields and two zero
            // palette counts. A positive height tells readers the rows are stored bottom-up.
            BmpWriter.writeLong(stream, width);
            BmpWriter.writeLong(stream, height);
            BmpWriter.writeWord(stream, 1);
            BmpWriter.writeWord(stream, 24);
            BmpWriter.writeDword(stream, 0L);
            BmpWriter.writeDword(stream, imageSize);
            BmpWriter.writeLong(stream, 0L);
            BmpWriter.writeLong(stream, 0L);
            BmpWriter.writeDword(stream, 0L);
            BmpWriter.writeDword(stream, 0L);
            // A new byte array starts zeroed, so the padding bytes at the end of each row are
            // written as 0 without extra code.
            byte[] pixels = new byte[imageSize];
            int stride = rowBytes + width % 4;
            // Rows are stored bottom-up in BGR order
            int row = height - 1;
            // y walks the bitmap from the top while row walks the file from the bottom: with
            // height 3, y 0 lands in stored row 2, y 1 in row 1 and y 2 in row 0.
            int y = 0;
            while (y < height) {
                int x = 0;
                int offset = 0;
                while (x < width) {
                    int pixel = copy.getPixel(x, y);
                    // Byte position of pixel x within the file row, with offset equal to 3x. Width
                    // 5 and height 3 give stride 16; pixel x 2, y 0 goes to row 2, so index 32 + 6
                    // = 38.
                    int index = row * stride + offset;
                    // Bytes within a pixel are stored blue, green, red; Color.blue, green and red
                    // extract each 8-bit channel from the packed ARGB int.
                    pixels[index] = (byte) Color.blue(pixel);
                    pixels[index + 1] = (byte) Color.green(pixel);
                    pixels[index + 2] = (byte) Color.red(pixel);
                    x++;
                    offset += 3;
                }
                y++;
                row--;
            }
            // The whole pixel block follows both headers in one write; the file holds exactly 54 +
            // imageSize bytes.
            stream.write(pixels);
            stream.flush();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs whether or not the file step succeeded, since the first try only logs its
        // exceptions; the printer is given the in-memory copy, not the file.
        try {
            csapi.BitmapPrinter printerService = csapi.ServiceHolder.printerService;
            // When the static holder is null, only an error is logged and nothing prints.
            if (printerService == null) {
                Log.e("AndroidGoCSApi", "service printer is KO");
            } else {
                Log.e("AndroidGoCSApi", "print bitmap bitmap");
                printerService.printBitmap(copy);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same ticket layout as the other paths, sent through static csapi.TextPrinter calls, with the
     * logo going through saveAndPrintBitmap. Each call is issued immediately, so a failure partway
     * leaves the lines already sent on paper and only logs the exception.
     */
    public void printTicketCsApi(ArrayList<model.TicketBet> ticketList, String machineCode, JSONObject ticket,
            ArrayList<model.TicketBet> promoBets) {
        // This path decodes the imgfichmp3 raw resource, while the other print methods use
        // imgfich.
        logoStream = getResources().openRawResource(R.raw.imgfichmp3);
        logoBitmap = BitmapFactory.decodeStream(logoStream);
        try {
            ArrayList<model.TicketBet> bets = new ArrayList<>();

            ArrayList<model.TicketBet> boles = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto3 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto4 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto5 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> mariyaj = new ArrayList<model.TicketBet>();

            // Bets are split by gameId into the five printed sections, keeping their input order
            // within each section. A bet with a gameId outside 1 to 5 is added to totalBet but
            // falls into no section and is not printed.
            for (model.TicketBet tb : ticketList) {
                // totalBet is a field: this adds to whatever earlier calls left there, and this
                // class only sets it to 0 at construction. The printed total comes from the
                // ticket's miz value instead.
                totalBet += tb.getBet();
                if (tb.getGameId() == 1) {
                    // Bolet a
                    bets.add(tb);
                    boles.add(tb);
                }
                if (tb.getGameId() == 2) {
                    mariyaj.add(tb);
                }
                if (tb.getGameId() == 3) {
                    loto3.add(tb);
                }
                if (tb.getGameId() == 4) {
                    loto4.add(tb);
                }
                if (tb.getGameId() == 5) {
                    loto5.add(tb);
                }
            }
            // Ajoute lotri 3 yo
            for (model.TicketBet tb : loto3) {
                bets.add(tb);
            }

            for (model.TicketBet tb : mariyaj) {
                bets.add(tb);
            }

            // Ajoute lot 4 yo
            for (model.TicketBet tb : loto4) {
                bets.add(tb);
            }

            // Ajoute lot 5 yo
            for (model.TicketBet tb : loto5) {
                bets.add(tb);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            // Java evaluates the arguments before scaleBitmap runs, so logoBitmap.getHeight() is
            // read before the bitmap is recycled; the logo grows by 80 pixels wide and 50 tall, so
            // 300 by 100 becomes 380 by 150.
            Bitmap logo = logoBitmap;
            saveAndPrintBitmap(scaleBitmap(logo, logo.getWidth() + 80, logoBitmap.getHeight() + 50),
                    Bitmap.Config.ARGB_8888);
            // The header prints the app name from resources instead of shopInfo's name, then
            // address and phone in one call separated by newlines.
            csapi.TextPrinter.printText(getString(R.string.app_name), 25, 0, 2, 1, true, false);
            csapi.TextPrinter.printText(shopInfo.getAddress() + "\n" + shopInfo.getPhone() + "\n", 25, 0, 2, 1, false, false);
            csapi.TextPrinter.printText(bank.getString("name"), 25, 0, 2, 1, false, false);
            csapi.TextPrinter.printText(machineCode, 25, 0, 2, 1, false, false);
            csapi.TextPrinter.printText("TNo: " + ticket.getString("ticket_number"), 25, 0, 2, 1, false, false);
            csapi.TextPrinter.printText("SEQ: " + ticket.getInt("sequence"), 25, 0, 2, 1, false, false);
            csapi.TextPrinter.printText(ticket.getString("date"), 25, 0, 2, 1, false, false);
            csapi.TextPrinter.printText("--------------------------------", 25, 0, 2, 0, false, false);
            csapi.TextPrinter.printText("Jwet     Boul     Ops     Miz", 25, 0, 0, 0, false, false);

            if (!boles.isEmpty()) {
                csapi.TextPrinter.printText("Bolèt", 25, 0, 0, 0, false, false);
                for (model.TicketBet tb : boles) {
                    // %02d pads to two digits, so 7 prints as 07; the bet amount follows after a
                    // fixed run of spaces.
                    csapi.TextPrinter.printText(String.format("%02d", tb.getNumber()) + "               " + tb.getBet() + " ", 25, 0,
                            0, 2, false, false);
                }
            }

            if (!mariyaj.isEmpty()) {
                csapi.TextPrinter.printText("Mariyaj", 25, 0, 0, 0, true, false);
                for (model.TicketBet tb : mariyaj) {
                    // A pair number is padded to four digits and split after the second: 1234
                    // prints as 12x34, and 507 becomes 0507 and prints as 05x07. A number of five
                    // or more digits still splits after two, so 12345 prints as 12x345.
                    String op = String.format("%04d", tb.getNumber());
                    op = op.substring(0, 2) + "x" + op.substring(2);
                    csapi.TextPrinter.printText(op + "              " + tb.getBet() + " ", 25, 0, 0, 2, false, false);
                }
            }

            if (!loto3.isEmpty()) {
                csapi.TextPrinter.printText("Loto 3", 25, 0, 2, 0, true, false);
                for (model.TicketBet tb : loto3) {
                    // Three-digit padding: 5 prints as 005.
                    csapi.TextPrinter.printText(String.format("%03d", tb.getNumber()) + "               " + tb.getBet() + " ", 25, 0,
                            0, 2, false, false);
                }
            }

            if (!loto4.isEmpty()) {
                csapi.TextPrinter.printText("Loto 4", 25, 0, 2, 0, true, false);
                for (model.TicketBet tb : loto4) {
                    // Loto 4 and Loto 5 lines also show the bet's game option between the number
                    // and the amount.
                    csapi.TextPrinter.printText(String.format("%04d", tb.getNumber()) + "       " + tb.getGameOption() + "      "
                            + tb.getBet() + " ", 25, 0, 0, 2, false, false);
                }
            }

            if (!loto5.isEmpty()) {
                csapi.TextPrinter.printText("Loto 5", 25, 0, 0, 0, false, false);
                for (model.TicketBet tb : loto5) {
                    csapi.TextPrinter.printText(String.format("%05d", tb.getNumber()) + "       " + tb.getGameOption() + "      "
                            + tb.getBet() + " ", 25, 0, 2, 2, false, false);
                }
                // In this path the extra feed follows only the Loto 5 section, and only when that
                // section printed.
                csapi.TextPrinter.feedLine();
            }

            // Promotion
            JSONArray promotionList = ticket.getJSONArray("Promotion");

            // getJSONArray above throws if Promotion is absent, which ends the ticket before the
            // total line; an empty array skips straight to the total.
            if (promotionList.length() > 0) {
                for (int k = 0; k < promotionList.length(); k++) {
                    JSONObject promoObj = promotionList.getJSONObject(k);
                    String promoName = promoObj.getString("promotion");
                    csapi.TextPrinter.feedLine();
                    csapi.TextPrinter.printText(promoName + "                          \n", 25, 0, 0, 0, false, false);
                    int promoId = promoObj.getInt("promoId");
                    // For each promotion entry all of promoBets is scanned, and the bets whose
                    // promotion id matches print under its name. A bet matching no entry prints
                    // nowhere, and two entries with the same promoId print the same bets twice.
                    for (model.TicketBet tb : promoBets) {
                        if (tb.getPromotionId() == promoId) {
                            if (tb.getGameId() == 1) {
                                csapi.TextPrinter.printText(String.format("%02d", tb.getNumber()) + "               " + tb.getBet()
                                        + " ", 25, 0, 0, 2, false, false);
                            }
                            if (tb.getGameId() == 2) {
                                String op = String.format("%04d", tb.getNumber());
                                op = op.substring(0, 2) + "x" + op.substring(2);
                                csapi.TextPrinter.printText(op + "              " + tb.getBet() + " ", 25, 0, 0, 2, false, false);
                            }
                            if (tb.getGameId() == 3) {
                                csapi.TextPrinter.printText(String.format("%03d", tb.getNumber()) + "               " + tb.getBet()
                                        + " ", 25, 0, 0, 2, false, false);
                            }
                            if (tb.getGameId() == 4) {
                                csapi.TextPrinter.printText(String.format("%04d", tb.getNumber()) + "       " + tb.getGameOption()
                                        + "      " + tb.getBet() + " ", 25, 0, 0, 2, false, false);
                            }
                            if (tb.getGameId() == 5) {
                                csapi.TextPrinter.printText(String.format("%05d", tb.getNumber()) + "       " + tb.getGameOption()
                                        + "      " + tb.getBet() + " ", 25, 0, 2, 2, false, false);
                            }
                        }
                    }
                }
            }
            csapi.TextPrinter.printText("--------------------------------", 25, 0, 2, 0, false, false);
            // The total printed is the ticket's miz string as received, not a sum of the bets
            // above, so the two can differ.
            csapi.TextPrinter.printText("Total:        " + ticket.getString("miz") + " HTG", 0, 0, 0, 2, true, false);
            csapi.TextPrinter.feedLine();
            csapi.TextPrinter.printText("----- " + ticket.getString("ticket_number") + " -----", 25, 0, 2, 1, false, false);
            csapi.TextPrinter.printText(shopInfo.getMessage(), 50, 0, 1, 1, false, false);
            csapi.TextPrinter.feedLine();
            csapi.TextPrinter.printText("''" + shopInfo.getSlogan() + "''", 50, 0, 1, 1, false, false);
            csapi.TextPrinter.printText(shopInfo.getPhone(), 50, 0, 1, 1, false, false);
            csapi.TextPrinter.feedLine();
            csapi.TextPrinter.feedLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ****************** Pati ki pou imprime IPOSservice *********************

    public void printTicketIpos(ArrayList<model.TicketBet> ticketList, String machineCode, JSONObject ticket,
            ArrayList<model.TicketBet> promoBets) throws RemoteException {
        // Runs the iposPrinter sequence on the calling thread; the empty catch at the end swallows
        // any exception, including one from a null iposPrinter before its service connects, so
        // nothing reaches the caller.
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);
            ArrayList<model.TicketBet> bets = new ArrayList<>();

            ArrayList<model.TicketBet> boles = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto3 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto4 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto5 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> mariyaj = new ArrayList<model.TicketBet>();

            for (model.TicketBet tb : ticketList) {
                totalBet += tb.getBet();
                if (tb.getGameId() == 1) {
                    // Bolet a
                    bets.add(tb);
                    boles.add(tb);
                }
                if (tb.getGameId() == 2) {
                    mariyaj.add(tb);
                }
                if (tb.getGameId() == 3) {
                    loto3.add(tb);
                }
                if (tb.getGameId() == 4) {
                    loto4.add(tb);
                }
                if (tb.getGameId() == 5) {
                    loto5.add(tb);
                }
            }
            // Ajoute lotri 3 yo
            for (model.TicketBet tb : loto3) {
                bets.add(tb);
            }

            for (model.TicketBet tb : mariyaj) {
                bets.add(tb);
            }

            // Ajoute lot 4 yo
            for (model.TicketBet tb : loto4) {
                bets.add(tb);
            }

            // Ajoute lot 5 yo
            for (model.TicketBet tb : loto5) {
                bets.add(tb);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            // Centered logo, then header lines at font size 25; each call is a separate AIDL
            // transaction carrying printCallback.
            iposPrinter.setAlignment(1, printCallback);
            iposPrinter.printBitmap(1, 80, logoBitmap, printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.setFontSize(25, printCallback);
            iposPrinter.printText(shopInfo.getName(), printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText(shopInfo.getAddress(), printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.printText(shopInfo.getPhone(), printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText(bank.getString("name"), printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.printText(machineCode, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("TNo: " + ticket.getString("ticket_number"), printCallback);
            iposPrinter.feedLines(1, printCallback);
            // SEQ is padded to three digits here, so 7 prints as SEQ: 007, while printTicketCsApi
            // prints the raw number.
            iposPrinter.printText("SEQ: " + String.format("%03d", ticket.getInt("sequence")), printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.printText(ticket.getString("date"), printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("====================", printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Jwet    Boul    Ops    Miz", printCallback);
            iposPrinter.feedLines(1, printCallback);

            if (!boles.isEmpty()) {
                // Alignment is set again before each heading and each row, 0 for the section name
                // and 2 for the lines, so a section's look does not depend on what the previous
                // one left set.
                iposPrinter.setAlignment(0, printCallback);
                iposPrinter.printText("Bolèt", printCallback);

                iposPrinter.feedLines(1, printCallback);

                for (model.TicketBet tb : boles) {

                    iposPrinter.setAlignment(2, printCallback);
                    // Font size is reapplied on each row as well; only the closing block below
                    // switches to 30, 20 and 18.
                    iposPrinter.setFontSize(25, printCallback);
                    iposPrinter.printText("        " + String.format("%02d", tb.getNumber())
                            + "                " + tb.getBet() + " ", printCallback);

                    iposPrinter.feedLines(1, printCallback);
                }
            }

            if (!mariyaj.isEmpty()) {
                iposPrinter.setAlignment(0, printCallback);
                iposPrinter.printText("Mariyaj", printCallback);
                iposPrinter.feedLines(1, printCallback);
                for (model.TicketBet tb : mariyaj) {
                    String op = String.format("%04d", tb.getNumber());
                    op = op.substring(0, 2) + "x" + op.substring(2);
                    iposPrinter.setAlignment(2, printCallback);
                    iposPrinter.setFontSize(25, printCallback);
                    iposPrinter.printText("        " + op + "             " + tb.getBet() + " ", printCallback);
                    iposPrinter.feedLines(1, printCallback);
                }
            }

            if (!loto3.isEmpty()) {
                iposPrinter.setAlignment(0, printCallback);
                iposPrinter.printText("Loto 3", printCallback);
                iposPrinter.feedLines(1, printCallback);

                for (model.TicketBet tb : loto3) {

                    iposPrinter.setAlignment(2, printCallback);
                    iposPrinter.setFontSize(25, printCallback);
                    iposPrinter.printText("        " + String.format("%03d", tb.getNumber())
                            + "               " + tb.getBet() + "  ", printCallback);

                    iposPrinter.feedLines(1, printCallback);
                }
            }

            if (!loto4.isEmpty()) {
                iposPrinter.setAlignment(0, printCallback);
                iposPrinter.printText("Loto 4", printCallback);
                iposPrinter.feedLines(1, printCallback);

                for (model.TicketBet tb : loto4) {
                    iposPrinter.setAlignment(2, printCallback);
                    iposPrinter.setFontSize(25, printCallback);
                    iposPrinter.printText("        " + String.format("%04d", tb.getNumber())
                            + "      " + tb.getGameOption() + "      " + tb.getBet() + "  ", printCallback);

                    iposPrinter.feedLines(1, printCallback);
                }
            }

            if (!loto5.isEmpty()) {
                iposPrinter.setAlignment(0, printCallback);
                iposPrinter.printText("Loto 5", printCallback);
                iposPrinter.feedLines(1, printCallback);

                for (model.TicketBet tb : loto5) {
                    iposPrinter.setAlignment(2, printCallback);
                    iposPrinter.setFontSize(25, printCallback);
                    iposPrinter.printText("        " + String.format("%05d", tb.getNumber()) + "      "
                            + tb.getGameOption() + "      " + tb.getBet() + "  ", printCallback);

                    iposPrinter.feedLines(1, printCallback);
                }
            }

            // Promotion
            JSONArray promotionList = ticket.getJSONArray("Promotion");

            // Same promotion scan as the other paths: each entry's name prints with alignment 0,
            // then every promoBets entry with a matching id, in promoBets order.
            if (promotionList.length() > 0) {
                for (int k = 0; k < promotionList.length(); k++) {
                    JSONObject promoObj = promotionList.getJSONObject(k);
                    String promoName = promoObj.getString("promotion");
                    iposPrinter.setAlignment(0, printCallback);
                    iposPrinter.printText(promoName, printCallback);
                    iposPrinter.feedLines(1, printCallback);
                    int promoId = promoObj.getInt("promoId");
                    for (model.TicketBet tb : promoBets) {
                        if (tb.getPromotionId() == promoId) {
                            if (tb.getGameId() == 1) {
                                iposPrinter.setAlignment(2, printCallback);
                                iposPrinter.setFontSize(25, printCallback);
                                iposPrinter.printText("        " + String.format("%02d", tb.getNumber())
                                        + "                " + tb.getBet() + " ", printCallback);
                                iposPrinter.feedLines(1, printCallback);
                            }
                            if (tb.getGameId() == 2) {
                                String op = String.format("%04d", tb.getNumber());
                                op = op.substring(0, 2) + "x" + op.substring(2);
                                iposPrinter.setAlignment(2, printCallback);
                                iposPrinter.setFontSize(25, printCallback);
                                iposPrinter.printText("        " + op + "             " + tb.getBet() + " ", printCallback);
                                iposPrinter.feedLines(1, printCallback);
                            }
                            if (tb.getGameId() == 3) {
                                iposPrinter.setAlignment(2, printCallback);
                                iposPrinter.setFontSize(25, printCallback);
                                iposPrinter.printText("        " + String.format("%03d", tb.getNumber())
                                        + "               " + tb.getBet() + "  ", printCallback);
                                iposPrinter.feedLines(1, printCallback);
                            }
                            if (tb.getGameId() == 4) {
                                iposPrinter.setAlignment(2, printCallback);
                                iposPrinter.setFontSize(25, printCallback);
                                iposPrinter.printText("        " + String.format("%04d", tb.getNumber())
                                        + "      " + tb.getGameOption() + "      " + tb.getBet() + "  ", printCallback);
                                iposPrinter.feedLines(1, printCallback);
                            }
                            if (tb.getGameId() == 5) {
                                iposPrinter.setAlignment(2, printCallback);
                                iposPrinter.setFontSize(25, printCallback);
                                iposPrinter.printText("        " + String.format("%05d", tb.getNumber())
                                        + "      " + tb.getGameOption() + "      " + tb.getBet() + "  ", printCallback);
                                iposPrinter.feedLines(1, printCallback);
                            }
                        }
                    }
                }
            }
            // Closing block: centered divider at size 30, total from miz with alignment 2, then
            // ticket number, message, slogan and phone at smaller sizes.
            iposPrinter.setAlignment(1, printCallback);
            iposPrinter.setFontSize(30, printCallback);
            iposPrinter.printText("=======================", printCallback);

            iposPrinter.feedLines(1, printCallback);
            iposPrinter.setAlignment(2, printCallback);
            iposPrinter.setFontSize(30, printCallback);
            iposPrinter.printText("Total:        " + ticket.getString("miz") + " HTG", printCallback);

            iposPrinter.feedLines(1, printCallback);

            iposPrinter.setAlignment(1, printCallback);
            iposPrinter.setFontSize(20, printCallback);
            iposPrinter.printText("----- " + ticket.getString("ticket_number") + " -----", printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText(shopInfo.getMessage(), printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.setFontSize(18, printCallback);
            iposPrinter.printText("''" + shopInfo.getSlogan() + "''", printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Tel : " + shopInfo.getPhone(), printCallback);
            iposPrinter.feedLines(3, printCallback);
            // performPrint is the last call, after three fed lines; if anything above throws, it
            // is not reached.
            iposPrinter.performPrint(160, printCallback);

        } catch (Exception e) {
        }
    }

    /**
     * Brief report for iposPrinter: header, date range and grand totals only; the per-draw
     * Rapports rows are parsed but not printed.
     */
    public void printReportIposBrief(JSONObject report) {
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            // All top-level values are read before anything prints, so a report missing any of
            // these keys throws JSONException here and leaves the paper untouched.
            JSONArray jrapports = report.getJSONArray("Rapports");

            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalSales = report.getInt("GrandTotalV");
            int totalPayout = report.getInt("GrandTotalP");
            String sotiDate = report.getString("DateDebut");
            String pouDate = report.getString("DateFin");
            String rapportDate = report.getString("DateRapport");

            ArrayList<model.ReportRow> reportList = new ArrayList<>();

            // Each row needs all six keys; one malformed row aborts the whole report even though
            // this version prints no rows.
            for (int i = 0; i < jrapports.length(); i ++) {
                JSONObject js = jrapports.getJSONObject(i);

                model.ReportRow rRow = new model.ReportRow(js.getString("tirage"), js.getString("nbr_ticket"),
                        js.getString("nbr_tck_gagnant"), js.getString("total_v"),
                        js.getString("total_p"), js.getString("balans"));
                reportList.add(rRow);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            iposPrinter.setAlignment(1, printCallback);
            iposPrinter.printBitmap(1, 80, logoBitmap, printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.setFontSize(25, printCallback);
            iposPrinter.printText(shopInfo.name, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText(shopInfo.address, printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.printText(shopInfo.phone, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText(bank.getString("name"), printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.printText("------ Rapò ------", printCallback);
            iposPrinter.feedLines(2, printCallback);

            iposPrinter.setAlignment(0, printCallback);

            iposPrinter.printText("Soti : " + sotiDate, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Pou : " + pouDate, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Dat Rapò : " + rapportDate, printCallback);
            iposPrinter.feedLines(2, printCallback);

            iposPrinter.setAlignment(1, printCallback);

            iposPrinter.printText("------ Gran Total ------", printCallback);
            iposPrinter.feedLines(2, printCallback);

            iposPrinter.setAlignment(0, printCallback);

            iposPrinter.printText("Total Tikè : " + grandTotal, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Tikè Genyen : " + totalWinningTickets, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Tikè Anile : " + totalCanceledTickets, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Vant : " + totalSales + " HTG", printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Pèt : " + totalPayout + " HTG", printCallback);
            iposPrinter.feedLines(1, printCallback);
            // Balance is computed here from the two grand totals rather than read from the report:
            // sales 5000 and payout 3200 print Balans : 1800 HTG.
            iposPrinter.printText("Balans : " + (totalSales - totalPayout) + " HTG", printCallback);
            iposPrinter.feedLines(3, printCallback);
            iposPrinter.performPrint(160, printCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full report for iposPrinter: the same header and totals as printReportIposBrief plus one
     * six-line block for each Rapports row, in array order.
     */
    public void printReportIpos(JSONObject report) {
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            JSONArray jrapports = report.getJSONArray("Rapports");

            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalSales = report.getInt("GrandTotalV");
            int totalPayout = report.getInt("GrandTotalP");
            String sotiDate = report.getString("DateDebut");
            String pouDate = report.getString("DateFin");
            String rapportDate = report.getString("DateRapport");

            ArrayList<model.ReportRow> reportList = new ArrayList<>();

            for (int i = 0; i < jrapports.length(); i ++) {
                JSONObject js = jrapports.getJSONObject(i);

                model.ReportRow rRow = new model.ReportRow(js.getString("tirage"), js.getString("nbr_ticket"),
                        js.getString("nbr_tck_gagnant"), js.getString("total_v"),
                        js.getString("total_p"), js.getString("balans"));
                reportList.add(rRow);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            iposPrinter.setAlignment(1, printCallback);
            iposPrinter.printBitmap(1, 80, logoBitmap, printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.setFontSize(25, printCallback);
            iposPrinter.printText(shopInfo.getName(), printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText(shopInfo.getAddress(), printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.printText(shopInfo.getPhone(), printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText(bank.getString("name"), printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.printText("------ Rapò ------", printCallback);
            iposPrinter.feedLines(2, printCallback);

            iposPrinter.setAlignment(0, printCallback);

            iposPrinter.printText("Soti : " + sotiDate, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Pou : " + pouDate, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Dat Rapò : " + rapportDate, printCallback);
            iposPrinter.feedLines(2, printCallback);

            iposPrinter.setAlignment(0, printCallback);

            // Row values print as the strings received, with no arithmetic; only the grand Balans
            // below is computed.
            if (!reportList.isEmpty()) {
                for (model.ReportRow rr : reportList) {
                    iposPrinter.printText("Tiraj : " + rr.getDraw(), printCallback);
                    iposPrinter.feedLines(1, printCallback);
                    iposPrinter.printText("Tikè : " + rr.getTicketCount(), printCallback);
                    iposPrinter.feedLines(1, printCallback);

                    iposPrinter.printText("Tikè Genyen : " + rr.getWinningTicketCount(), printCallback);
                    iposPrinter.feedLines(1, printCallback);

                    iposPrinter.printText("Total Vant : " + rr.getTotalSales() + "HTG", printCallback);
                    iposPrinter.feedLines(1, printCallback);
                    iposPrinter.printText("Total Pèt : " + rr.getTotalPayout() + "HTG", printCallback);
                    iposPrinter.feedLines(1, printCallback);
                    iposPrinter.printText("Balans : " + rr.getBalance() + "HTG", printCallback);
                    iposPrinter.feedLines(2, printCallback);
                }
            }

            iposPrinter.setAlignment(1, printCallback);
            iposPrinter.printText("------ Gran Total ------", printCallback);
            iposPrinter.feedLines(1, printCallback);

            iposPrinter.setAlignment(0, printCallback);

            iposPrinter.printText("Total Tikè : " + grandTotal, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Tikè Genyen : " + totalWinningTickets, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Tikè Anile : " + totalCanceledTickets, printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Vant : " + totalSales + " HTG", printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Total Pèt : " + totalPayout + " HTG", printCallback);
            iposPrinter.feedLines(1, printCallback);
            iposPrinter.printText("Balans : " + (totalSales - totalPayout) + " HTG", printCallback);
            // Five fed lines instead of three, then performPrint ends the sequence.
            iposPrinter.feedLines(5, printCallback);
            iposPrinter.performPrint(160, printCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    // ****************** Fen fonksyon Ipos print **************************

    public boolean printTicketSunmi(ArrayList<model.TicketBet> ticketList, String machineCode, JSONObject ticket, ArrayList<model.TicketBet> promoBets) throws RemoteException {
        // Returns true only when every call through commitPrinterBuffer succeeded; any exception,
        // including one from a null sunmiPrinter before the service connects, makes it return
        // false without logging.
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            ArrayList<model.TicketBet> bets = new ArrayList<>();

            ArrayList<model.TicketBet> boles = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto3 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto4 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto5 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> mariyaj = new ArrayList<model.TicketBet>();

            for (model.TicketBet tb : ticketList) {
                totalBet += tb.getBet();
                if (tb.getGameId() == 1) {
                    // Bolet a
                    bets.add(tb);
                    boles.add(tb);
                }
                if (tb.getGameId() == 2) {
                    mariyaj.add(tb);
                }
                if (tb.getGameId() == 3) {
                    loto3.add(tb);
                }
                if (tb.getGameId() == 4) {
                    loto4.add(tb);
                }
                if (tb.getGameId() == 5) {
                    loto5.add(tb);
                }
            }
            // Ajoute lotri 3 yo
            for (model.TicketBet tb : loto3) {
                bets.add(tb);
            }

            for (model.TicketBet tb : mariyaj) {
                bets.add(tb);
            }

            // Ajoute lot 4 yo
            for (model.TicketBet tb : loto4) {
                bets.add(tb);
            }

            // Ajoute lot 5 yo
            for (model.TicketBet tb : loto5) {
                bets.add(tb);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            // Logo and header go out before enterPrinterBuffer, and the bet sections, promotions
            // and footer after it, up to commitPrinterBuffer at the end.
            sunmiPrinter.setAlignment(1, callback);
            sunmiPrinter.printBitmap(logoBitmap, callback);

            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.setFontSize(25, callback);
            sunmiPrinter.printText(shopInfo.getName(), callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(shopInfo.getAddress(), callback);
            sunmiPrinter.feedLines(1, callback);

            sunmiPrinter.printText(shopInfo.getPhone(), callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(bank.getString("name"), callback);
            sunmiPrinter.feedLines(1, callback);

            sunmiPrinter.printText(machineCode, callback);
            sunmiPrinter.feedLines(1, callback);

            // No feed between these two calls, so ticket number and sequence share one line, such
            // as TNo: 123   SEQ: 007.
            sunmiPrinter.printText("TNo: " + ticket.getString("ticket_number") + "   ", callback);
            sunmiPrinter.printText("SEQ: " + String.format("%03d", ticket.getInt("sequence")), callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(ticket.getString("date"), callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("==========================", callback);
            sunmiPrinter.feedLines(1, callback);

            // From here to commitPrinterBuffer the calls run between the buffer's enter and
            // commit; an exception in between skips the commit and the method returns false.
            sunmiPrinter.enterPrinterBuffer();

            sunmiPrinter.printText("Jwet    Boul    Ops   Miz", callback);
            sunmiPrinter.feedLines(1, callback);

            if (!boles.isEmpty()) {
                sunmiPrinter.setAlignment(0, callback);
                sunmiPrinter.printText("Bolèt", callback);
                sunmiPrinter.feedLines(1, callback);

                for (model.TicketBet tb : boles) {

                    sunmiPrinter.setAlignment(2, callback);
                    sunmiPrinter.setFontSize(25, callback);
                    // The padding widths here differ from the iposPrinter and Bluetooth paths, so
                    // the columns of each path have to be adjusted on their own.
                    sunmiPrinter.printText("        " + String.format("%02d", tb.getNumber())
                            + "             " + tb.getBet() + " ", callback);
                    sunmiPrinter.feedLines(1, callback);
                }
            }

            if (!mariyaj.isEmpty()) {
                sunmiPrinter.setAlignment(0, callback);
                sunmiPrinter.printText("Mariyaj", callback);
                sunmiPrinter.feedLines(1, callback);
                for (model.TicketBet tb : mariyaj) {
                    String op = String.format("%04d", tb.getNumber());
                    op = op.substring(0, 2) + "x" + op.substring(2);
                    sunmiPrinter.setAlignment(2, callback);
                    sunmiPrinter.setFontSize(25, callback);
                    sunmiPrinter.printText("        " + op + "             " + tb.getBet() + " ", callback);
                    sunmiPrinter.feedLines(1, callback);
                }
            }

            if (!loto3.isEmpty()) {
                sunmiPrinter.setAlignment(0, callback);
                sunmiPrinter.printText("Loto 3", callback);
                sunmiPrinter.feedLines(1, callback);

                for (model.TicketBet tb : loto3) {

                    sunmiPrinter.setAlignment(2, callback);
                    sunmiPrinter.setFontSize(25, callback);
                    sunmiPrinter.printText("       " + String.format("%03d", tb.getNumber())
                            + "         " + tb.getBet() + "  ", callback);
                    sunmiPrinter.feedLines(1, callback);
                }
            }

            if (!loto4.isEmpty()) {
                sunmiPrinter.setAlignment(0, callback);
                sunmiPrinter.printText("Loto 4", callback);
                sunmiPrinter.feedLines(1, callback);

                for (model.TicketBet tb : loto4) {
                    sunmiPrinter.setAlignment(2, callback);
                    sunmiPrinter.setFontSize(25, callback);
                    sunmiPrinter.printText("       " + String.format("%04d", tb.getNumber())
                            + "      " + tb.getGameOption() + "     " + tb.getBet() + "  ", callback);
                    sunmiPrinter.feedLines(1, callback);
                }
            }

            if (!loto5.isEmpty()) {
                sunmiPrinter.setAlignment(0, callback);
                sunmiPrinter.printText("Loto 5", callback);
                sunmiPrinter.feedLines(1, callback);

                for (model.TicketBet tb : loto5) {
                    sunmiPrinter.setAlignment(2, callback);
                    sunmiPrinter.setFontSize(25, callback);
                    sunmiPrinter.printText("        " + String.format("%05d", tb.getNumber()) + "      "
                            + tb.getGameOption() + "      " + tb.getBet() + "  ", callback);

                    sunmiPrinter.feedLines(1, callback);
                }
            }

            // Promotion
            JSONArray promotionList = ticket.getJSONArray("Promotion");

            // Promotions print as in the iposPrinter path: name with alignment 0, then the
            // matching promoBets with alignment 2.
            if (promotionList.length() > 0) {
                for (int k = 0; k < promotionList.length(); k++) {
                    JSONObject promoObj = promotionList.getJSONObject(k);
                    String promoName = promoObj.getString("promotion");
                    sunmiPrinter.setAlignment(0, callback);
                    sunmiPrinter.printText(promoName, callback);
                    sunmiPrinter.feedLines(1, callback);
                    int promoId = promoObj.getInt("promoId");
                    for (model.TicketBet tb : promoBets) {
                        if (tb.getPromotionId() == promoId) {
                            if (tb.getGameId() == 1) {
                                sunmiPrinter.setAlignment(2, callback);
                                sunmiPrinter.setFontSize(25, callback);
                                sunmiPrinter.printText("        " + String.format("%02d", tb.getNumber())
                                        + "                " + tb.getBet() + " ", callback);
                                sunmiPrinter.feedLines(1, callback);
                            }
                            if (tb.getGameId() == 2) {
                                String op = String.format("%04d", tb.getNumber());
                                op = op.substring(0, 2) + "x" + op.substring(2);
                                sunmiPrinter.setAlignment(2, callback);
                                sunmiPrinter.setFontSize(25, callback);
                                sunmiPrinter.printText("        " + op + "             " + tb.getBet() + " ", callback);
                                sunmiPrinter.feedLines(1, callback);
                            }
                            if (tb.getGameId() == 3) {
                                sunmiPrinter.setAlignment(2, callback);
                                sunmiPrinter.setFontSize(25, callback);
                                sunmiPrinter.printText("        " + String.format("%03d", tb.getNumber())
                                        + "           " + tb.getBet() + "  ", callback);
                                sunmiPrinter.feedLines(1, callback);
                            }
                            if (tb.getGameId() == 4) {
                                sunmiPrinter.setAlignment(2, callback);
                                sunmiPrinter.setFontSize(25, callback);
                                sunmiPrinter.printText("        " + String.format("%04d", tb.getNumber())
                                        + "      " + tb.getGameOption() + "      " + tb.getBet() + "  ", callback);
                                sunmiPrinter.feedLines(1, callback);
                            }
                            if (tb.getGameId() == 5) {
                                sunmiPrinter.setAlignment(2, callback);
                                sunmiPrinter.setFontSize(25, callback);
                                sunmiPrinter.printText("        " + String.format("%05d", tb.getNumber())
                                        + "      " + tb.getGameOption() + "      " + tb.getBet() + "  ", callback);
                                sunmiPrinter.feedLines(1, callback);
                            }
                        }
                    }
                }
            }
            sunmiPrinter.setAlignment(1, callback);
            sunmiPrinter.setFontSize(30, callback);
            sunmiPrinter.printText("========================", callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.setAlignment(2, callback);
            sunmiPrinter.setFontSize(30, callback);
            sunmiPrinter.printText("Total:        " + ticket.getString("miz") + " HTG", callback);
            sunmiPrinter.feedLines(1, callback);

            sunmiPrinter.setAlignment(1, callback);
            sunmiPrinter.setFontSize(20, callback);
            sunmiPrinter.printText("----- " + ticket.getString("ticket_number") + " -----", callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(shopInfo.getMessage(), callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.setFontSize(18, callback);
            sunmiPrinter.printText("''" + shopInfo.getSlogan() + "''", callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Tel : " + shopInfo.getPhone(), callback);
            // Five fed lines, then commitPrinterBuffer closes the buffered part.
            sunmiPrinter.feedLines(5, callback);
            sunmiPrinter.commitPrinterBuffer();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Two threads: the printing thread waits for the reset thread to end before it prints.
     */
    public void printTicketAsync(ArrayList<model.TicketBet> ticketList, String machineCode, JSONObject ticket, ArrayList<model.TicketBet> promoBets) {
        // Resets posPrinter on its own thread; the printing thread below joins it, so the reset
        // ends before any output. A PrinterException from reset is only logged and printing still
        // follows.
        final Thread resetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    posPrinter.reset(0);
                } catch (exception.PrinterException e) {
                    e.printStackTrace();
                }
            }
        });
        resetThread.start();

        // The method returns right after starting both threads. Everything below, including
        // loadLoginInfo and the writes to logoBitmap, logoStream, totalBet, shopInfo, bank and
        // center, happens on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt while waiting ends this thread in the catch without printing.
                    resetThread.join();
                    logoStream = getResources().openRawResource(R.raw.imgfich);
                    logoBitmap = BitmapFactory.decodeStream(logoStream);

                    ArrayList<model.TicketBet> bets = new ArrayList<>();

                    ArrayList<model.TicketBet> boles = new ArrayList<model.TicketBet>();
                    ArrayList<model.TicketBet> loto3 = new ArrayList<model.TicketBet>();
                    ArrayList<model.TicketBet> loto4 = new ArrayList<model.TicketBet>();
                    ArrayList<model.TicketBet> loto5 = new ArrayList<model.TicketBet>();
                    ArrayList<model.TicketBet> mariyaj = new ArrayList<model.TicketBet>();

                    JSONArray boulesList = ticket.getJSONArray("Boules");

                    // The lines are rebuilt from the ticket's "Boules" array, and the caller's
                    // lists are left as they are. Bets with a non-zero promotion_id go to
                    // ticketPromoBets.
                    ArrayList<model.TicketBet> ticketPromoBets = new ArrayList<model.TicketBet>();

                    for (int i = 0; i < boulesList.length(); i ++) {
                        JSONObject bl = boulesList.getJSONObject(i);
                        // Each Boules entry must provide game_id, number, gameoption, bet and
                        // promotion_id; getInt also accepts numeric strings, and a missing key
                        // stops the ticket before anything prints.
                        int gameId = bl.getInt("game_id");
                        int numBol = bl.getInt("number");
                        int opt = bl.getInt("gameoption");
                        int bet = bl.getInt("bet");
                        Integer promoId = bl.getInt("promotion_id");

                        // promotion_id 0 marks a regular bet: it is grouped by game and added to
                        // totalBet. Any other id makes it a promotion bet, kept aside for the
                        // promotion block and not added; bets of 50 with id 0 and 25 with id 3 add
                        // 50.
                        if (promoId == 0) {
                            model.TicketBet tb = new model.TicketBet(gameId, numBol, opt, bet, promoId);
                            totalBet += bet;

                            if (gameId == 1) {
                                // Bolet a
                                bets.add(tb);
                                boles.add(tb);
                            }
                            if (gameId == 2) {
                                mariyaj.add(tb);
                            }
                            if (gameId == 3) {
                                loto3.add(tb);
                            }
                            if (gameId == 4) {
                                loto4.add(tb);
                            }
                            if (gameId == 5) {
                                loto5.add(tb);
                            }
                        } else {
                            model.TicketBet promoTb = new model.TicketBet(gameId, numBol, opt, bet, promoId);
                            ticketPromoBets.add(promoTb);
                        }
                    }

                    // Ajoute lotri 3 yo
                    for (model.TicketBet tb : loto3) {
                        bets.add(tb);
                    }

                    for (model.TicketBet tb : mariyaj) {
                        bets.add(tb);
                    }

                    // Ajoute lot 4 yo
                    for (model.TicketBet tb : loto4) {
                        bets.add(tb);
                    }

                    // Ajoute lot 5 yo
                    for (model.TicketBet tb : loto5) {
                        bets.add(tb);
                    }

                    // Optenir enfomasyon sou sant la
                    loadLoginInfo();

                    // Printer settings are applied before the logo; bold stays on through the app
                    // name and is turned off before the address.
                    posPrinter.setGrayLevel(7);
                    posPrinter.setFontStyle(0);
                    posPrinter.setAlignment(1);
                    posPrinter.setBold(true);
                    // logoBitmap is recycled inside scaleBitmap; its width and height are read
                    // first because arguments are evaluated before the call. The field then refers
                    // to the recycled bitmap until the next print reloads it.
                    posPrinter.printBitmap(scaleBitmap(logoBitmap, logoBitmap.getWidth() + 80,
                            logoBitmap.getHeight() + 50), true);

                    posPrinter.setAlignment(1);

                    posPrinter.feedLines(1);
                    posPrinter.setTextSize(1);
                    posPrinter.setTextSize(30);
                    // The header prints the app name, not shopInfo's name, as printTicketCsApi
                    // does.
                    posPrinter.printLine(getString(R.string.app_name));

                    posPrinter.setBold(false);

                    posPrinter.setTextSize(25);
                    posPrinter.printLine(shopInfo.getAddress());
                    posPrinter.printLine(shopInfo.getPhone());
                    posPrinter.printLine(bank.getString("name"));

                    posPrinter.printLine(machineCode);
                    posPrinter.printLine("TNo: " + ticket.getString("ticket_number"));
                    // Sequence is padded to three digits, as in the iposPrinter, sunmiPrinter and
                    // Bluetooth paths.
                    posPrinter.printLine("SEQ: " + String.format("%03d",
                            ticket.getInt("sequence")));
                    posPrinter.printLine(ticket.getString("date"));
                    posPrinter.setAlignment(1);
                    posPrinter.setBold(true);

                    posPrinter.setTextSize(25);
                    // This divider prints bold and centered; alignment then switches to 0, and
                    // bold turns off after the column header.
                    posPrinter.printLine("--------------------");
                    posPrinter.setAlignment(0);
                    posPrinter.setTextSize(25);

                    posPrinter.printLine("Jwet     Boul     Ops     Miz");

                    posPrinter.setBold(false);

                    if (!boles.isEmpty()) {
                        posPrinter.setAlignment(0);
                        posPrinter.printLine("Bolèt");

                        for (model.TicketBet tb : boles) {

                            posPrinter.setAlignment(2);
                            posPrinter.setTextSize(25);

                            posPrinter.printLine(
                                    String.format("%02d", tb.getNumber()) + "                         " + tb.getBet() + "  ");

                        }
                    }

                    if (!mariyaj.isEmpty()) {
                        posPrinter.setAlignment(0);
                        posPrinter.printLine("Mariyaj");
                        for (model.TicketBet tb : mariyaj) {
                            String op = String.format("%04d", tb.getNumber());
                            op = op.substring(0, 2) + "x" + op.substring(2);

                            posPrinter.setAlignment(2);
                            posPrinter.setTextSize(25);
                            posPrinter.printLine(op + "                        " + tb.getBet() + "  ");
                        }
                    }

                    if (!loto3.isEmpty()) {
                        posPrinter.setAlignment(0);
                        posPrinter.printLine("Loto 3");

                        for (model.TicketBet tb : loto3) {

                            posPrinter.setAlignment(2);
                            posPrinter.setTextSize(25);

                            posPrinter.printLine(
                                    String.format("%03d", tb.getNumber()) + "                           " + tb.getBet() + "    ");
                        }
                    }

                    if (!loto4.isEmpty()) {
                        posPrinter.setAlignment(0);
                        posPrinter.printLine("Loto 4");

                        for (model.TicketBet tb : loto4) {
                            posPrinter.setAlignment(2);
                            posPrinter.setTextSize(25);
                            posPrinter.printLine(
                                    String.format("%04d", tb.getNumber()) + "              " + tb.getGameOption() + "            " + tb.getBet() + "  ");

                        }
                    }

                    if (!loto5.isEmpty()) {
                        posPrinter.setAlignment(0);
                        posPrinter.printLine("Loto 5");

                        for (model.TicketBet tb : loto5) {
                            posPrinter.setAlignment(2);
                            posPrinter.setTextSize(25);

                            posPrinter.printLine(
                                    String.format("%05d", tb.getNumber()) + "              " + tb.getGameOption() + "            " + tb.getBet() + "  ");
                        }
                    }

                    // Promotion
                    JSONArray promotionList = ticket.getJSONArray("Promotion");

                    if (promotionList.length() > 0) {
                        for (int k = 0; k < promotionList.length(); k++) {
                            JSONObject promoObj = promotionList.getJSONObject(k);
                            String promoName = promoObj.getString("promotion");

                            posPrinter.setAlignment(0);
                            posPrinter.printLine(promoName + "                          ");

                            int promoId = promoObj.getInt("promoId");

                            // Scans ticketPromoBets, the entries split off from Boules above,
                            // rather than a list from the caller.
                            for (model.TicketBet tb : ticketPromoBets) {
                                if (tb.getPromotionId() == promoId) {
                                    if (tb.getGameId() == 1) {

                                        posPrinter.setAlignment(2);
                                        posPrinter.setTextSize(25);
                                        posPrinter.printLine(String.format("%02d", tb.getNumber())
                                                + "                          " + tb.getBet() + "    ");

                                    }
                                    if (tb.getGameId() == 2) {
                                        String op = String.format("%04d", tb.getNumber());
                                        op = op.substring(0, 2) + "x" + op.substring(2);

                                        posPrinter.setAlignment(2);
                                        posPrinter.setTextSize(25);
                                        posPrinter.printLine(op + "                          " + tb.getBet() + "    ");
                                    }
                                    if (tb.getGameId() == 3) {

                                        posPrinter.setAlignment(2);
                                        posPrinter.setTextSize(25);
                                        posPrinter.printLine(
                                                String.format("%03d", tb.getNumber()) + "                           " + tb.getBet() + "    ");
                                    }
                                    if (tb.getGameId() == 4) {

                                        posPrinter.setAlignment(2);
                                        posPrinter.setTextSize(25);
                                        posPrinter.printLine(String.format("%04d", tb.getNumber())
                                                + "              " + tb.getGameOption() + "              " + tb.getBet() + "    ");
                                    }
                                    if (tb.getGameId() == 5) {
                                        posPrinter.setAlignment(2);
                                        posPrinter.setTextSize(25);
                                        posPrinter.printLine(String.format("%05d", tb.getNumber())
                                                + "              " + tb.getGameOption() + "              " + tb.getBet() + "    ");
                                    }
                                }
                            }
                        }
                    }

                    posPrinter.setAlignment(1);
                    posPrinter.setTextSize(30);
                    posPrinter.printLine("--------------------");

                    posPrinter.setAlignment(1);
                    posPrinter.setTextSize(30);
                    // The total uses alignment 1 here, where the iposPrinter and sunmiPrinter
                    // paths use 2; the value is the ticket's miz string.
                    posPrinter.printLine("Total:        " + ticket.getString("miz") + " HTG");

                    posPrinter.setAlignment(1);
                    posPrinter.setTextSize(20);
                    posPrinter.printLine("----- " + ticket.getString("ticket_number") + " -----");
                    posPrinter.printLine(shopInfo.getMessage());
                    posPrinter.setTextSize(18);
                    posPrinter.printLine("''" + shopInfo.getSlogan() + "''");
                    posPrinter.printLine("Tel : " + shopInfo.getPhone());
                    // flush comes before the 15 fed lines, so the feeds are issued after the
                    // flushed text.
                    posPrinter.flush();

                    posPrinter.feedLines(15);
                } catch (exception.PrinterException | JSONException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Scales src to rqdWidth by rqdHeight with a matrix and filtering, then recycles src, so
     * callers must not use src afterwards.
     */
    public Bitmap scaleBitmap(Bitmap src, int rqdWidth, int rqdHeight) {
        float width = src.getWidth();
        float height = src.getHeight();

        //matrix will hold the scaling data
        Matrix matrix = new Matrix();
        // Separate float factors per axis: 300 by 100 to 380 by 150 gives 1.2667 and 1.5, so the
        // aspect ratio can change.
        matrix.postScale(rqdWidth / width, rqdHeight / height);

        Bitmap scaledBitmap = Bitmap.createBitmap(src, 0, 0, (int) width, (int) height, matrix, true);
        // the source bitmap is released
        src.recycle();

        return scaledBitmap;
    }

    /**
     * Index i holds the four-bit pattern of i, so finding a pattern's index gives its hex digit:
     * 1010 sits at 10, which maps to A in binaryStrToHexString.
     */
    public static String[] nibbleBits = {
            "0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111",
            "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"
    };

    /**
     * Builds the whole ticket as ESC/POS bytes plus text and writes it to the RFCOMM stream opened
     * at the start. Connection errors in the first try are only logged; the writes in the second
     * try then throw into its catch.
     */
    public void printTicketBluetooth(ArrayList<model.TicketBet> ticketList, String machineCode, JSONObject ticket, ArrayList<model.TicketBet> promoBets) throws RemoteException {
        try {
            // The connection sequence runs in this order: close any old socket, load the saved
            // printer name, pick the bonded device with that name, then connect.
            closeConnections();
            loadPrinterName();

            // Find the paired printer and connect to it
            findBluetoothPrinter();
            connectBluetoothPrinter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            ArrayList<model.TicketBet> bets = new ArrayList<>();

            ArrayList<model.TicketBet> boles = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto3 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto4 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> loto5 = new ArrayList<model.TicketBet>();
            ArrayList<model.TicketBet> mariyaj = new ArrayList<model.TicketBet>();

            for (model.TicketBet tb : ticketList) {
                totalBet += tb.getBet();
                if (tb.getGameId() == 1) {
                    // Bolet a
                    bets.add(tb);
                    boles.add(tb);
                }
                if (tb.getGameId() == 2) {
                    mariyaj.add(tb);
                }
                if (tb.getGameId() == 3) {
                    loto3.add(tb);
                }
                if (tb.getGameId() == 4) {
                    loto4.add(tb);
                }
                if (tb.getGameId() == 5) {
                    loto5.add(tb);
                }
            }
            // Ajoute lotri 3 yo
            for (model.TicketBet tb : loto3) {
                bets.add(tb);
            }

            for (model.TicketBet tb : mariyaj) {
                bets.add(tb);
            }

            // Ajoute lot 4 yo
            for (model.TicketBet tb : loto4) {
                bets.add(tb);
            }

            // Ajoute lot 5 yo
            for (model.TicketBet tb : loto5) {
                bets.add(tb);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            // The order matters. The printer init command resets the alignment, so center
            // alignment is set again after it, then the raster. Text written after the image
            // comes out below it.
            outputStream.write(" ".getBytes());
            // A space and newline go out first, then center alignment and another newline, all
            // before the printer is reset below.
            outputStream.write("\n".getBytes());
            // Center alignment
            outputStream.write(alignCenter);

            outputStream.write("\n".getBytes());

            // Reset printer the ESC/POS
            outputStream.write(Constants.printer_init);
            outputStream.write(alignCenter);
            // printing the photo. The text is going to be below the photo

            outputStream.write(bitmapToRaster(logoBitmap));

            // All text is collected into one string and sent in a single write after the logo;
            // getBytes uses the platform default charset, UTF-8 on Android, so an accented letter
            // such as the one in Bolèt goes out as two bytes and prints as the printer's code page
            // reads them.
            String prText = "";

            // Header
            prText += center.getString("nom") + "\n";
            // Header values come straight from the center and bank JSON loaded above, not from
            // shopInfo.
            prText += (center.getString("adresse") + "\n");
            prText += (center.getString("telephone") + "\n");

            prText += (bank.getString("name") + "\n");
            prText += machineCode + "\n";

            // No newline after the ticket number, so it shares a line with the three-digit SEQ.
            prText += "TNo: " + ticket.getString("ticket_number") + "   ";
            prText += "SEQ: " + String.format("%03d", ticket.getInt("sequence")) + "\n";
            prText += ticket.getString("date") + "\n";
            prText += "================================" + "\n";

            prText += "Jwet     Boul     Ops     Miz" + "\n";

            if (!boles.isEmpty()) {
                // The center alignment set before the logo still applies to this text, so headings
                // and rows rely on leading and trailing spaces to place their columns.
                prText += "Bolèt                           ";
                prText += "\n";
                for (model.TicketBet tb : boles) {

                    prText += "        " + String.format("%02d", tb.getNumber()) +
                            "                " + tb.getBet() + " ";

                    prText += "\n";
                }
            }

            if (!mariyaj.isEmpty()) {
                prText += "Mariyaj                         ";
                prText += "\n";
                for (model.TicketBet tb : mariyaj) {
                    // Same pair split as elsewhere: 1234 prints as 12x34.
                    String op = String.format("%04d", tb.getNumber());
                    op = op.substring(0, 2) + "x" + op.substring(2);

                    prText += "        " + op + "             " + tb.getBet() + " ";
                    prText += "\n";
                }
            }

            if (!loto3.isEmpty()) {
                prText += "Loto 3                          ";
                prText += "\n";


                for (model.TicketBet tb : loto3) {
                    prText += "        " + String.format("%03d", tb.getNumber()) +
                            "               " + tb.getBet() + "  ";
                    prText += "\n";
                }
            }

            if (!loto4.isEmpty()) {
                prText += "Loto 4                          ";
                prText += "\n";
                for (model.TicketBet tb : loto4) {
                    prText += "        " + String.format("%04d", tb.getNumber()) +
                            "      " + tb.getGameOption()
                            + "      " + tb.getBet() + "  ";
                    prText += "\n";
                }
            }

            if (!loto5.isEmpty()) {
                prText += "Loto 5                          ";
                prText += "\n";

                for (model.TicketBet tb : loto5) {
                    prText += "        " + String.format("%05d", tb.getNumber()) +
                            "      " + tb.getGameOption() + "      " + tb.getBet() + "  ";
                    prText += "\n";
                }
            }

            // Promotion
            JSONArray promotionList = ticket.getJSONArray("Promotion");

            if (promotionList.length() > 0) {
                for (int k = 0; k < promotionList.length(); k++) {
                    JSONObject promoObj = promotionList.getJSONObject(k);
                    String promoName = promoObj.getString("promotion");

                    // Each promotion starts with a blank line and its name; its rows use an
                    // eight-space indent for game 1 and six for games 2 to 5.
                    prText += ("\n");
                    prText += (promoName + "                          \n");

                    int promoId = promoObj.getInt("promoId");

                    for (model.TicketBet tb : promoBets) {
                        if (tb.getPromotionId() == promoId) {
                            if (tb.getGameId() == 1) {

                                prText += "        " + String.format("%02d", tb.getNumber())
                                        + "                " + tb.getBet() + " ";
                                prText += "\n";
                            }
                            if (tb.getGameId() == 2) {
                                String op = String.format("%04d", tb.getNumber());
                                op = op.substring(0, 2) + "x" + op.substring(2);

                                prText += "      " + op + "             " + tb.getBet() + " ";
                                prText += "\n";
                            }
                            if (tb.getGameId() == 3) {

                                prText += "      " + String.format("%03d", tb.getNumber())
                                        + "               " + tb.getBet() + "  ";
                                prText += "\n";
                            }
                            if (tb.getGameId() == 4) {
                                prText += "      " + String.format("%04d", tb.getNumber()) +
                                        "      " + tb.getGameOption()
                                        + "      " + tb.getBet() + "  ";
                                prText += "\n";
                            }
                            if (tb.getGameId() == 5) {
                                prText += "      " + String.format("%05d", tb.getNumber()) +
                                        "      " + tb.getGameOption()
                                        + "      " + tb.getBet() + "  ";
                                prText += "\n";
                            }
                        }
                    }
                }
            }

            prText += "================================";
            prText += "\n";
            // The total is the ticket's miz string; totalBet is not printed.
            prText += "       Total:        " + ticket.getString("miz") + " HTG";
            prText += "\n\n";
            prText += "----- " + ticket.getString("ticket_number") + " -----";
            prText += "\n";

            // text is going to be below the photo
            outputStream.write(prText.getBytes());

            // Footer
            String footerText = "";
            // Footer uses center's message, slogan and telephone, sent as a second write after the
            // main text.
            footerText += center.getString("message") + "\n";
            footerText += "''" + center.getString("slogan") + "''";
            footerText += "\n";
            footerText += "Tel : " + center.getString("telephone");
            footerText += "\n\n";

            footerText += "\n\n";

            outputStream.write(footerText.getBytes());
            // The connection is closed after each print, and after a failed one in the catch
            // below, so every print reconnects from scratch.
            closeConnections();
        } catch (Exception e) {
            e.printStackTrace();
            closeConnections();
        }
    }

    /**
     * Full report through sunmiPrinter: header, date range, one six-line block per Rapports row,
     * then grand totals, closed by commitPrinterBuffer. Only JSON and remote errors are caught.
     */
    public void printReportSunmi(JSONObject report) {
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            JSONArray jrapports = report.getJSONArray("Rapports");

            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalSales = report.getInt("GrandTotalV");
            int totalPayout = report.getInt("GrandTotalP");
            String sotiDate = report.getString("DateDebut");
            String pouDate = report.getString("DateFin");
            String rapportDate = report.getString("DateRapport");

            ArrayList<model.ReportRow> reportList = new ArrayList<>();

            for (int i = 0; i < jrapports.length(); i ++) {
                JSONObject js = jrapports.getJSONObject(i);

                model.ReportRow rRow = new model.ReportRow(js.getString("tirage"), js.getString("nbr_ticket"),
                        js.getString("nbr_tck_gagnant"), js.getString("total_v"),
                        js.getString("total_p"), js.getString("balans"));
                reportList.add(rRow);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            sunmiPrinter.setAlignment(1, callback);
            sunmiPrinter.printBitmap(logoBitmap, callback);

            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.setFontSize(25, callback);
            sunmiPrinter.printText(shopInfo.getName(), callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(shopInfo.getAddress(), callback);
            sunmiPrinter.feedLines(1, callback);

            sunmiPrinter.printText(shopInfo.getPhone(), callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(bank.getString("name"), callback);
            sunmiPrinter.feedLines(1, callback);

            sunmiPrinter.printText("====== Rapò ======", callback);
            sunmiPrinter.feedLines(2, callback);

            sunmiPrinter.setAlignment(0, callback);

            sunmiPrinter.printText("Soti : " + sotiDate, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Pou : " + pouDate, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Dat Rapò : " + rapportDate, callback);
            sunmiPrinter.feedLines(2, callback);

            sunmiPrinter.setAlignment(0, callback);

            if (!reportList.isEmpty()) {
                for (model.ReportRow rr : reportList) {
                    sunmiPrinter.printText("Tiraj : " + rr.getDraw(), callback);
                    sunmiPrinter.feedLines(1, callback);
                    sunmiPrinter.printText("Tikè : " + rr.getTicketCount(), callback);
                    sunmiPrinter.feedLines(1, callback);

                    sunmiPrinter.printText("Tikè Genyen : " + rr.getWinningTicketCount(), callback);
                    sunmiPrinter.feedLines(1, callback);

                    sunmiPrinter.printText("Total Vant : " + rr.getTotalSales() + "HTG", callback);
                    sunmiPrinter.feedLines(1, callback);
                    sunmiPrinter.printText("Total Pèt : " + rr.getTotalPayout() + "HTG", callback);
                    sunmiPrinter.feedLines(1, callback);
                    sunmiPrinter.printText("Balans : " + rr.getBalance() + "HTG", callback);
                    sunmiPrinter.feedLines(2, callback);
                }
            }

            sunmiPrinter.setAlignment(1, callback);
            sunmiPrinter.printText("====== Gran Total ======", callback);
            sunmiPrinter.feedLines(2, callback);

            sunmiPrinter.setAlignment(0, callback);

            sunmiPrinter.printText("Total Tikè : " + grandTotal, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Tikè Genyen : " + totalWinningTickets, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Tikè Anile : " + totalCanceledTickets, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Vant : " + totalSales + " HTG", callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Pèt : " + totalPayout + " HTG", callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Balans : " + (totalSales - totalPayout) + " HTG", callback);
            sunmiPrinter.feedLines(5, callback);
            sunmiPrinter.commitPrinterBuffer();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing, header and totals match printReportSunmi line for line; here the shopInfo values
     * are read as fields rather than through getters.
     */
    public void printReportSunmiBrief(JSONObject report) {
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            JSONArray jrapports = report.getJSONArray("Rapports");

            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalSales = report.getInt("GrandTotalV");
            int totalPayout = report.getInt("GrandTotalP");
            String sotiDate = report.getString("DateDebut");
            String pouDate = report.getString("DateFin");
            String rapportDate = report.getString("DateRapport");

            ArrayList<model.ReportRow> reportList = new ArrayList<>();

            for (int i = 0; i < jrapports.length(); i ++) {
                JSONObject js = jrapports.getJSONObject(i);

                model.ReportRow rRow = new model.ReportRow(js.getString("tirage"), js.getString("nbr_ticket"),
                        js.getString("nbr_tck_gagnant"), js.getString("total_v"),
                        js.getString("total_p"), js.getString("balans"));
                reportList.add(rRow);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            sunmiPrinter.setAlignment(1, callback);
            sunmiPrinter.printBitmap(logoBitmap, callback);

            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.setFontSize(25, callback);
            sunmiPrinter.printText(shopInfo.name, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(shopInfo.address, callback);
            sunmiPrinter.feedLines(1, callback);

            sunmiPrinter.printText(shopInfo.phone, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText(bank.getString("name"), callback);

            sunmiPrinter.feedLines(1, callback);

            sunmiPrinter.printText("====== Rapò ======", callback);
            sunmiPrinter.feedLines(2, callback);

            sunmiPrinter.setAlignment(0, callback);

            sunmiPrinter.printText("Soti : " + sotiDate, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Pou : " + pouDate, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Dat Rapò : " + rapportDate, callback);
            sunmiPrinter.feedLines(2, callback);

            // This brief report prints the header and grand totals but none of the per-draw rows
            // parsed above.
            sunmiPrinter.setAlignment(1, callback);
            sunmiPrinter.printText("====== Gran Total ======", callback);
            sunmiPrinter.feedLines(2, callback);

            sunmiPrinter.setAlignment(0, callback);

            sunmiPrinter.printText("Total Tikè : " + grandTotal, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Tikè Genyen : " + totalWinningTickets, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Tikè Anile : " + totalCanceledTickets, callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Vant : " + totalSales + " HTG", callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Total Pèt : " + totalPayout + " HTG", callback);
            sunmiPrinter.feedLines(1, callback);
            sunmiPrinter.printText("Balans : " + (totalSales - totalPayout) + " HTG", callback);
            sunmiPrinter.feedLines(5, callback);
            sunmiPrinter.commitPrinterBuffer();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects first, then parses the report and login data, then writes the logo and a single
     * text block in which entries are separated by blank lines.
     */
    public void printReportBluetooth(JSONObject report) {
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            try {
                closeConnections();
                loadPrinterName();

                // Find the paired printer and connect to it
                findBluetoothPrinter();
                connectBluetoothPrinter();
            } catch (Exception ex) {

                ex.printStackTrace();
            }

            // Report values are read after the connection attempt; a missing key throws into the
            // outer catch, which only logs.
            JSONArray jrapports = report.getJSONArray("Rapports");

            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalSales = report.getInt("GrandTotalV");
            int totalPayout = report.getInt("GrandTotalP");
            String sotiDate = report.getString("DateDebut");
            String pouDate = report.getString("DateFin");
            String rapportDate = report.getString("DateRapport");

            ArrayList<model.ReportRow> reportList = new ArrayList<>();

            for (int i = 0; i < jrapports.length(); i ++) {
                JSONObject js = jrapports.getJSONObject(i);
                model.ReportRow rRow = new model.ReportRow(js.getString("tirage"), js.getString("nbr_ticket"),
                        js.getString("nbr_tck_gagnant"), js.getString("total_v"),
                        js.getString("total_p"), js.getString("balans"));
                reportList.add(rRow);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            outputStream.write(" ".getBytes());
            outputStream.write("\n".getBytes());
            // Center alignment
            outputStream.write(alignCenter);

            outputStream.write("\n".getBytes());

            // Reset printer the ESC/POS
            outputStream.write(Constants.printer_init);
            outputStream.write(alignCenter);
            // printing the photo. The text is going to be below the photo

            outputStream.write(bitmapToRaster(logoBitmap));

            String prText = "";

            // Header
            prText += center.getString("nom") + "\n\n";
            prText += (center.getString("adresse") + "\n\n");
            prText += (center.getString("telephone") + "\n\n");
            prText += (bank.getString("name") + "\n\n");

            prText += "------ Rapò ------" + "\n\n";

            prText += "Soti : " + sotiDate;
            prText += "\n\n";

            prText += "Pou : " + pouDate;
            prText += "\n\n";

            prText += "Dat Rapò : " + rapportDate;
            prText += "\n\n";

            if (!reportList.isEmpty()) {
                for (model.ReportRow rr : reportList) {
                    // Row values are read as fields of ReportRow here, where the service paths use
                    // its getters.
                    prText += "Tiraj : " + rr.draw;
                    prText += "\n\n";

                    prText += "Tikè : " + rr.ticketCount;
                    prText += "\n\n";

                    prText += "Tikè Genyen : " + rr.winningTicketCount;
                    prText += "\n\n";
                    prText += "Total Vant : " + rr.totalSales + "HTG";
                    prText += "\n\n";
                    prText += "Total Pèt : " + rr.totalPayout + "HTG";
                    prText += "\n\n";
                    prText += "Balans : " + rr.balance + "HTG";
                    prText += "\n\n\n\n";
                }
            }

            prText += "------ Gran Total ------" + "\n\n\n\n";

            prText += "Total Tikè : " + grandTotal;
            prText += "\n\n";
            prText += "Total Tikè Genyen : " + totalWinningTickets;
            prText += "\n\n";
            prText += "Total Tikè Anile : " + totalCanceledTickets;
            prText += "\n\n";
            prText += "Total Vant : " + totalSales + " HTG";
            prText += "\n\n";
            prText += "Total Pèt : " + totalPayout + " HTG";
            prText += "\n\n";
            prText += "Balans : " + (totalSales - totalPayout) + " HTG";
            prText += "\n\n";
            prText += "\n\n";
            // text is going to be below the photo
            outputStream.write(prText.getBytes());
            // The connection is closed after the final write; the catch below only logs.
            closeConnections();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the report and login data before touching Bluetooth, so bad input fails without
     * opening a connection. Prints header, dates and grand totals, with no per-draw rows.
     */
    public void printReportRaw(JSONObject report) {
        try {
            logoStream = getResources().openRawResource(R.raw.imgfich);
            logoBitmap = BitmapFactory.decodeStream(logoStream);

            JSONArray jrapports = report.getJSONArray("Rapports");

            int grandTotal = report.getInt("Grandtotal");
            int totalWinningTickets = report.getInt("GTotalTicketG");
            int totalCanceledTickets = report.getInt("GTotalTicketCanceled");
            int totalSales = report.getInt("GrandTotalV");
            int totalPayout = report.getInt("GrandTotalP");
            String sotiDate = report.getString("DateDebut");
            String pouDate = report.getString("DateFin");
            String rapportDate = report.getString("DateRapport");

            ArrayList<model.ReportRow> reportList = new ArrayList<>();

            for (int i = 0; i < jrapports.length(); i ++) {
                JSONObject js = jrapports.getJSONObject(i);
                model.ReportRow rRow = new model.ReportRow(js.getString("tirage"), js.getString("nbr_ticket"),
                        js.getString("nbr_tck_gagnant"), js.getString("total_v"),
                        js.getString("total_p"), js.getString("balans"));
                reportList.add(rRow);
            }

            // Optenir enfomasyon sou sant la
            loadLoginInfo();

            // Connection errors are only logged; the first write below then throws into the outer
            // catch.
            try {
                closeConnections();
                loadPrinterName();

                // Find the paired printer and connect to it
                findBluetoothPrinter();
                connectBluetoothPrinter();
            } catch (Exception ex) {

                ex.printStackTrace();
            }

            outputStream.write(" ".getBytes());
            outputStream.write("\n".getBytes());
            // Center alignment
            outputStream.write(alignCenter);

            outputStream.write("\n".getBytes());

            // Reset printer the ESC/POS
            outputStream.write(Constants.printer_init);
            outputStream.write(alignCenter);
            // printing the photo. The text is going to be below the photo

            outputStream.write(bitmapToRaster(logoBitmap));

            // A newline after the raster separates the image from the centered header text.
            outputStream.write("\n".getBytes());

            String prText = "";

            // Header
            prText += center.getString("nom") + "\n";
            prText += (center.getString("adresse") + "\n");
            prText += (center.getString("telephone") + "\n");
            prText += (bank.getString("name") + "\n");

            prText += "------ Rapò ------" + "\n";

            prText += "Soti : " + sotiDate;
            prText += "\n";

            prText += "Pou : " + pouDate;
            prText += "\n";

            prText += "Dat Rapò : " + rapportDate;
            prText += "\n";

            prText += "------ Gran Total ------" + "\n\n";

            // text is going to be below the photo
            outputStream.write(prText.getBytes());
            // Switches to left alignment after the centered header, so the totals print flush
            // left; the setting stays in effect for the rest of the output.
            outputStream.write(alignLeft);

            // Totals, left aligned
            String footerText = "";

            footerText += "Total Tikè : " + grandTotal;
            footerText += "\n";
            footerText += "Total Tikè Genyen : " + totalWinningTickets;
            footerText += "\n";
            footerText += "Total Tikè Anile : " + totalCanceledTickets;
            footerText += "\n";
            footerText += "Total Vant : " + totalSales + " HTG";
            footerText += "\n";
            footerText += "Total Pèt : " + totalPayout + " HTG";
            footerText += "\n";
            // Balance is sales minus payout, computed here; 8000 and 8500 print Balans : -500 HTG.
            footerText += "Balans : " + (totalSales - totalPayout) + " HTG";
            footerText += "\n\n";
            footerText += "\n\n";
            footerText += "\n\n";
            outputStream.write(footerText.getBytes());
            closeConnections();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Converts the bitmap into an ESC/POS raster image command
    public static byte[] bitmapToRaster(Bitmap bitmap) {
        // Turns each pixel into one bit, packs rows into bytes through binary and then hex
        // strings, and prefixes the header from decodeBitmap. Returns null when decodeBitmap
        // rejects the size; the Bluetooth callers pass the result straight to write, which then
        // throws into their catch.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ArrayList<String> binaryList = new ArrayList<String>();

        // Each row needs ceil(width / 8) bytes: width 300 gives 37 full bytes and a remainder of
        // 4, so four 0 bits pad the row to 304 bits, or 38 bytes.
        int widthBytes = width / 8;
        int remainder = width % 8;
        // Padding bits that complete the last byte of each row
        String padding = "";
        if (remainder > 0) {
            for (int j = 0; j < 8 - remainder; j ++) {
                padding += "0";
            }
        }
        for (int y = 0; y < height; y ++) {
            StringBuffer sb = new StringBuffer();
            for (int x = 0; x < width; x ++) {
                // Get pixel
                int pixel = bitmap.getPixel(x, y);
                // A pixel stays blank only when all three channels are above 160; (200, 200, 150)
                // has blue at 150 and prints as a dot. Alpha is not checked, so a fully
                // transparent pixel stored as 0 prints black.
                int redValue = Color.red(pixel);
                int blueValue = Color.blue(pixel);

                int greenValue = Color.green(pixel);
                // Light pixels stay blank
                if (redValue > 160 && blueValue > 160 && greenValue > 160) {
                    sb.append("0");
                } else {
                    // In ESC/POS raster data a 1 bit prints a dot.
                    sb.append("1");
                }
            }
            if (remainder > 0) {
                sb.append(padding);
            }
            binaryList.add(sb.toString());
        }
        List<String> commandHexList = new ArrayList<String>();
        for (String binaryStr : binaryList) {
            StringBuffer sb = new StringBuffer();

            // Padding makes each row a multiple of 8 characters, so substring(i, i + 8) stays
            // inside the string.
            for (int i = 0; i < binaryStr.length(); i += 8) {
                String str = binaryStr.substring(i, i + 8);
                String hexString = binaryStrToHexString(str);
                sb.append(hexString);
            }
            commandHexList.add(sb.toString());
        }
        // The byte width passed counts the padded last byte: 38 for the 300-pixel example.
        List<String> commandList = decodeBitmap(commandHexList, remainder != 0 ? widthBytes + 1 : widthBytes);

        if (commandList == null) {
            return null;
        }
        List<byte[]> byteList = new ArrayList<byte[]>();
        // Every hex string, header first, is converted in order, so the result is the header bytes
        // followed by the rows from top to bottom.
        for (String hexStr : commandList) {
            byteList.add(hexStringToBytes(hexStr));
        }
        return listToBytes(byteList);
    }

    /**
     * Sets closed first, so the reader thread can stop before its stream goes away. The closes run
     * in order; a stream that was never opened is skipped, and an exception in one skips the rest.
     */
    public void closeConnections() {
        try {
            closed = true;
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts an 8-bit binary string into two hex digits.
     */
    private static String binaryStrToHexString(String binaryStr) {
        // Looks up each half in nibbleBits: 10110001 splits into 1011 at index 11, giving B, and
        // 0001 at index 1, giving 1, so the result is B1. A half holding characters other than 0
        // and 1 matches nothing and adds no digit.
        String hex = "";
        String f4 = binaryStr.substring(0, 4);
        String b4 = binaryStr.substring(4, 8);
        for (int i = 0; i < nibbleBits.length; i ++) {
            if (f4.equals(nibbleBits[i])) {
                hex += "0123456789ABCDEF".substring(i, i + 1);
            }
        }
        for (int i = 0; i < nibbleBits.length; i ++) {
            if (b4.equals(nibbleBits[i])) {
                hex += "0123456789ABCDEF".substring(i, i + 1);
            }
        }

        return hex;
    }

    /**
     * Prepends the GS v 0 raster header to the hex rows; returns null when the image is too large.
     */
    private static List<String> decodeBitmap(List<String> commandHexStr, int widthBytes) {
        // The header continues with xL xH yL yH, low byte first. Width 38 bytes is hex 26 and 150
        // rows is hex 96, giving 1D763000 2600 9600. Only the low bytes are filled, so width is
        // capped at 255 bytes, 2040 pixels, and height at 255 rows; larger sizes return null.
        String printHexString = "1D763000";

        String xl = "";
        String yl = "";
        String error;

        String x = Integer.toHexString(widthBytes);
        if (x.length() > 2) {
            error = " width is too large";
        } else {
            if (x.length() == 1) {
                x = "0" + x;
            }
            xl = x + "00";
            String y = Integer.toHexString(commandHexStr.size());
            if (y.length() <= 2) {
                if (y.length() == 1) {
                    y = "0" + y;
                }
                yl = y + "00";

                printHexString = printHexString + xl + yl;

                List<String> mcommandHexList = new ArrayList<String>();
                mcommandHexList.add(printHexString);

                mcommandHexList.addAll(commandHexStr);

                return mcommandHexList;
            }
            error = " height is too large";
        }
        Log.e("decodeBitmap error", error);
        return null;
    }

    /**
     * Two passes: the first sums the lengths to size the result, the second copies each array in
     * list order at the running offset j.
     */
    private static byte[] listToBytes(List<byte[]> byteIntegerList) {
        int i = 0;
        for (byte[] byte1 : byteIntegerList) {
            i += byte1.length;
        }
        byte[] b = new byte[i];
        int j = 0;
        for (byte[] byte1 : byteIntegerList) {
            System.arraycopy(byte1, 0, b, j, byte1.length);
            j += byte1.length;
        }
        return b;
    }

    /**
     * Converts a hex string into bytes; returns null for an empty string.
     */
    private static byte[] hexStringToBytes(String src) {
        // Pairs of characters become one byte each, high digit first: 1D76 gives 0x1D and 0x76. An
        // odd trailing character is dropped by the integer division.
        if (src == null || src.equals("")) {
            return null;
        }
        String upper = src.toUpperCase();
        int size = upper.length() / 2;
        char[] chars = upper.toCharArray();
        byte[] ret = new byte[size];
        for (int i = 0; i < size; i ++) {
            int pos = i * 2;
            // The high digit is shifted into bits 4 to 7 and ORed with the low digit; FF becomes
            // 255, which the byte cast stores as -1, the same bit pattern.
            int high = (byte) "0123456789ABCDEF".indexOf(chars[pos]) << 4;
            ret[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(chars[pos + 1]) | high);
        }
        return ret;
    }

    public final void loadPrinterName() {
        // Reads the name saved under SGL_PRINTER_BLTH; with the empty default,
        // findBluetoothPrinter matches only a device whose name is empty.
        SharedPreferences sp = getSharedPreferences("blthPrinter", MODE_PRIVATE);
        printerName = sp.getString("SGL_PRINTER_BLTH", "");
    }

    public void findBluetoothPrinter() {
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth, and getBondedDevices
            // needs the BLUETOOTH_CONNECT permission on Android 12 and later; either problem
            // throws into the catch and leaves printerDevice unchanged.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The first bonded device whose name matches ignoring case wins, so with two
                    // bonded devices of the same name the set's iteration order decides. A device
                    // whose getName returns null throws here and ends the search.
                    if (device.getName().equalsIgnoreCase(String.valueOf(printerName))) {
                        printerDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchPendingDraws() {
        // Builds a GET request to the api_server resource followed by tirages/pending and enqueues
        // it, so the method returns at once and the callback runs later on an OkHttp worker
        // thread.
        String url = getString(R.string.api_server) + "tirages/pending";
        OkHttpClient httpClient = new OkHttpClient();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);

        Callback httpCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jObj;
                    // The in-memory lists are replaced with empty ones, and empty JSON lists are
                    // saved to the tirages preferences, before the body is parsed, so a parse that
                    // fails leaves empty stored lists rather than those from an earlier response.
                    abbreviations = new ArrayList<>();
                    draws = new ArrayList<>();

                    SharedPreferences sp = getSharedPreferences("tirages", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    Gson gson = new Gson();
                    String emptyAbbreviations = gson.toJson(abbreviations);
                    String emptyDraws = gson.toJson(draws);

                    editor.putString("TirageAbregers", emptyAbbreviations);
                    editor.putString("Tirages", emptyDraws);
                    editor.apply();

                    // string() reads the whole body into memory and closes it.
                    String result = response.body().string();
                    try {
                        jObj = new JSONObject(result);
                        tirages = jObj.getJSONArray("Tirages");

                        // Pase chak eleman nan tablo ki genyen yo
                        for (int i = 0; i < tirages.length(); i ++) {
                            JSONObject element = tirages.getJSONObject(i);
                            abbreviations.add(element.getString("abreviation"));
                            // Each draw entry needs all fifteen keys; the first missing one
                            // throws, ends the loop and skips the save below, so the stored lists
                            // stay empty while the in-memory lists keep the draws parsed before
                            // it.
                            model.Tirage rec = new model.Tirage(element.getInt("id"),
                                    element.getInt("lottery_id"), element.getString("draw_id"),
                                    element.getString("datetirage"), element.getInt("status"),
                                    element.getString("ticketqty"), element.getString("totalamount"),
                                    element.getString("loseamount"), element.getString("created"),
                                    element.getString("modified"), element.getString("label"),
                                    element.getString("abreviation"), element.getInt("lotteryId"),
                                    element.getInt("tirage_Id"), element.getString("statusTirage"));
                            draws.add(rec);
                        }

                        // Sove tiraj yo
                        SharedPreferences.Editor edit = sp.edit();
                        // The full lists are saved under the same two keys that held the empty
                        // lists.
                        String abbreviationsJson = gson.toJson(abbreviations);
                        String drawsJson = gson.toJson(draws);

                        edit.putString("TirageAbregers", abbreviationsJson);
                        edit.putString("Tirages", drawsJson);
                        edit.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success status only closes the response; the lists and stored values
                    // from earlier responses are kept.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                // Network failures are only logged; draws and abbreviations keep whatever they
                // held.
                exception.printStackTrace();
            }
        };
        call.enqueue(httpCallback);
    }

    /**
     * Returns deviceHelper exactly as stored, null unless other code has assigned it.
     */
    public service.PrinterService getDeviceHelper() {
        return deviceHelper;
    }
}
