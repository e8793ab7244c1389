package com.galsatix.sudoku;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Supplies network time in seconds, 0 until a server has answered. The first call surveys servers
 * in the background. Later calls query the best-ranked server at most once per
 * NTP_REQUEST_DELAY_MS, or else extrapolate from the last answer using the monotonic clock.
 */
public class NetworkTime {
    private static String TAG = "main_time";

    private static boolean TRACE = false;

    private static final long    NTP_REQUEST_DELAY_MS = 5 * 1000; // Запрашиваем новое время не чаще чем раз в 5 секунд
    private static final int     NTP_MAX_WORKING_SERVERS = 1;     // Останавливаемся на первых 1-м заработавших серверах
    private static final int     NTP_TIMEOUT_MS_COMMON = 200;     // Таймаут подключения
    private static final String[] NTP_TIME_SERVER  = {            // Список используемых серверов
        "time.google.com",
        "time.nist.gov",
        "0.pool.ntp.org",
        "0.uk.pool.ntp.org",
        "0.us.pool.ntp.org",
        "asia.pool.ntp.org",
        "europe.pool.ntp.org",
        "north-america.pool.ntp.org",
        "south-america.pool.ntp.org",
        "oceania.pool.ntp.org",
        "africa.pool.ntp.org",
        "ntp1.recro.ae",
        "ntp.amnic.net",
        "ts2.aco.net",
        "time.9r.com.au",
        "ntp1.unix-solutions.be",
        "ntp.bsdbg.net",
        "a.st1.ntp.br",
        "ntp1.torix.ca",
        "ntp1.as34288.net",
        "tock.ntp.infomaniak.ch",
        "ntp.shoa.cl",
        "ntp.gwadar.cn",
        "ntp.nic.cz",
        "ntps1-0.eecsit.tu-berlin.de",
        "ntp01.algon.dk",
        "clock2.infonet.ee",
        "minuto.roa.es",
        "ntp-p1.obspm.fr",
        "ntp1.speedwelshpool.com",
        "chronos.asda.gr",
        "stdtime.gov.hk",
        "ntp.sinuslink.hu",
        "1.ntp.axarva.net",
        "ntp-galway.hea.net",
        "ntp2.inrim.it",
        "ntp.nict.jp",
        "ntp.nic.kz",
        "ntp1.laukas.lt",
        "time.as43289.net",
        "ntp1.dyn.vranetworks.mx",
        "sesku.planeacion.net",
        "ntp0.nl.uu.net",
        "ntp2.xs4all.nl",
        "ntp.uit.no",
        "time.osoal.org.nz",
        "ntp1.stratum1.ru",
        "ntp3.vniiftri.ru",
        "ntp1.niiftri.irkutsk.ru",
        "ntp.sstf.nsk.ru",
        "vniiftri2.khv.ru",
        "time2.isu.net.sa",
        "sth1.ntp.se",
        "ntpmon.dcs1.biz",
        "time.ume.tubitak.gov.tr",
        "time.stdtime.gov.tw",
        "ntp5.leontp.com",
        "ntp2.wiktel.com"
};


    /**
     * 200 ms normally; raised to 1 s only while the first-run survey is running.
     */
    private static int NTP_TIMEOUT_MS = NTP_TIMEOUT_MS_COMMON;

    private static class NTP_SERVER_DELAY_INFO {
            public int  ID;
            public long MS;

            public NTP_SERVER_DELAY_INFO(int id, long ms) {
                ID = id; MS = ms;
            }
    }
    /**
     * Servers ranked by response delay, filled by the survey. It is null before that, so ranked
     * lookups are valid only once status reaches 2.
     */
    private static NTP_SERVER_DELAY_INFO[] NTP_INFO;
    /**
     * Rank cursor into NTP_INFO, rotated within the first NTP_NEXT_SERVER_MAX entries.
     */
    private static int NTP_NEXT_SERVER = 0;
    private static int NTP_NEXT_SERVER_MAX = 0;
    private static long NTP_LAST_TIME_REQUEST = 0;             // время в мс - время последнего запроса сетевого времени
    private static long NTP_LAST_TIME_CALC = 0;                // время в мс - время в последний раз когда проводилось вычисление, для процедуры расчета NTP_LAST_RESULT
    private static long NTP_LAST_RESULT = 0;                   // сетевое время в сек - результат последнего запроса сетевого времени

    private static boolean NTP_FIRST_RUN = true;               // индикатор первого запуска процедуры
    private static Thread NTP_FIRST_RUN_THREAD;                // отдельный поток для первого запуска процедуры

    /**
     * Hand-off between the survey thread and callers; every field access goes through the lock.
     */
    private static class NTP_SERVER_THREAD_STATUS {
        private int    status = 0;                      // статус потока: 0 - не стартовал, 1 - запущен, 2 - финиширован, 3 - считал
        private long   result = 0;                      // время которое вернул поток в случае успеха, 0 - в случае неудачи
        private ReentrantLock mutex = new ReentrantLock();

        public void Set(int newStatus, long newResult) {
            mutex.lock();
            try {
                status = newStatus;
                result = newResult;
            }
            finally {
                mutex.unlock();
            }
        }

        public int GetStatus() {
            int result = 0;

            mutex.lock();
            try {
                result = status;
            }
            finally {
                mutex.unlock();
            }

            return result;
        }

        public long GetResult() {
            long result = 0;

            mutex.lock();
            try {
                result = this.result;
            }
            finally {
                mutex.unlock();
            }

            return result;
        }
    }

    private static NTP_SERVER_THREAD_STATUS NTP_FIRST_RUN_STATUS = new NTP_SERVER_THREAD_STATUS();


    /**
     * Returns 0 while the survey runs (status 1). The first call after it finishes (status 2)
     * returns the survey result once and marks it 3. Only later calls go through
     * getNetworkTimeNTPRun.
     */
    public static long getNetworkTime() {
        long result = 0;

        if(NTP_FIRST_RUN) {
            NTP_FIRST_RUN = false;
            // A longer timeout for the survey, so slower servers still get ranked. It is reset to
            // the common value once the survey result is taken.
            NTP_TIMEOUT_MS = 1 * 1000;
            NTP_FIRST_RUN_STATUS.Set(1, 0);
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    try {
                        long result = getNetworkTimeNTPFirstRun();
                        // An exception also ends at status 2 with result 0, so callers move on
                        // instead of staying at status 1.
                        NTP_FIRST_RUN_STATUS.Set(2, result);
                    } catch (Exception e) {
                        Log.e(TAG, "getNetworkTime: NTPFirstRunShell exception " + e);
                        NTP_FIRST_RUN_STATUS.Set(2, 0);
                    }
                }
            };

            NTP_FIRST_RUN_THREAD = new Thread(runner);
            NTP_FIRST_RUN_THREAD.start();
        }

        int firstRunStatus = NTP_FIRST_RUN_STATUS.GetStatus();

        if(TRACE)
            Log.i(TAG, "getNetworkTime() : firstRunStatus = " + firstRunStatus);

        if (firstRunStatus >= 2){
            if (firstRunStatus == 2) {
                NTP_TIMEOUT_MS = NTP_TIMEOUT_MS_COMMON;
                result = NTP_FIRST_RUN_STATUS.GetResult();
                NTP_FIRST_RUN_STATUS.Set(3, result);// результат первого запуска возвращаем но в статистику новых запросов не включаем
                if(TRACE)
                    Log.i(TAG, "getNetworkTime() : firstRunStatus = 3 : result = " + result);
            }
            else
                result = getNetworkTimeNTPRun();
        }

        return result;
    }
    
    //-------------------------------------------------------------------
    // Выдаем NTP сервер на основании ранжирования по отклику
    //-------------------------------------------------------------------
    private static String getSortedNTPServerName(int id)
    {
    	return NTP_TIME_SERVER[NTP_INFO[id].ID];
    }

    //-------------------------------------------------------------------
    // запрос сетевого времени у текущего сервера из ранжированного списка
    // при сбое переходим к следующему серверу и возвращаем 0
    //-------------------------------------------------------------------
    private static long getNetworkTimeNTP()
    {
    	// Zero means no answer. Moving the cursor makes the next attempt use the next-ranked
    	// server; with NTP_NEXT_SERVER_MAX of 1 it stays on the fastest one.
    	long result = getNetworkTimeProcNTP(getSortedNTPServerName(NTP_NEXT_SERVER), NTP_TIMEOUT_MS);
        if (result == 0){
            NTP_NEXT_SERVER++;
            if (NTP_NEXT_SERVER >= NTP_NEXT_SERVER_MAX)
                NTP_NEXT_SERVER = 0;
        }
    	
    	return result;
    }
    
    //-------------------------------------------------------------------
    // получение времени на основании реального срока
    // 1) если с последнего запроса прошло больше NTP_REQUEST_DELAY_MS - запрашиваем сетевое время
    // 2) иначе или при сбое расчитываем время от NTP_LAST_RESULT по прошедшему периоду
    //     result = 0 пока сетевое время ни разу не получено
    //-------------------------------------------------------------------
    private static long getNetworkTimeNTPRun()
    {
    	// используемые переменные
    	String sDebugMSG = "(WAITING)";
    	
    	if(TRACE)
            Log.i(TAG, "getNetworkTimeNTPRun()");

    	// текущее время в Д
        long D = (System.nanoTime() / 1000000L);
    	// дельта по времени от последнего запроса в D 
	    long dD = D - NTP_LAST_TIME_REQUEST; 
    	// если dD < 0
    	// в норме это никогда не должно происходить, если это произошло то ошибка, произошла пауза
    	// если NTP_LAST_RESULT != 0 (не первый запуск) то работа с последненм старым значением result
    	// ставим новое значение NTP_LAST_TIME_REQUEST и текущее время D
    	if (dD < 0){
			// перекалакулируем переменную NTP_LAST_RESULT
    		// на дельту NTP_LAST_TIME_CALC-NTP_LAST_TIME_REQUEST
    		if (NTP_LAST_RESULT != 0)
    			NTP_LAST_RESULT += (NTP_LAST_TIME_CALC - NTP_LAST_TIME_REQUEST)/1000;
    		
    		NTP_LAST_TIME_REQUEST = D; 
    		// NTP_LAST_TIME_CALC - за нулевое время для процедуры расчета
    		NTP_LAST_TIME_CALC = D;
    		
    		// дельта=0
    		dD = 0;
    	}
	
    	// результат запроса
    	long result = 0;
    	
    	// если с последнего запроса прошло больше NTP_REQUEST_DELAY_MS то пробуем получить сетевое время
        if (dD > NTP_REQUEST_DELAY_MS)
    	{
            // Queried only when strictly more than 5000 ms have passed. A failure leaves
            // NTP_LAST_TIME_REQUEST unchanged, so every later call retries until one succeeds.
            result = getNetworkTimeNTP();
    		// получили
            if (result != 0){
    			// The request time is re-read after the reply, so the query's own latency is not
    			// added to later extrapolation.
    			sDebugMSG = "(SUCCESS)";
    			// ставим новое время запроса
    			NTP_LAST_TIME_REQUEST = (System.nanoTime() / 1000000L);
    			NTP_LAST_RESULT = result;
                // NTP_LAST_TIME_CALC - за нулевое время для процедуры расчета
                NTP_LAST_TIME_CALC = NTP_LAST_TIME_REQUEST;
    		}
    		else
    			// не получили
    			sDebugMSG = "(FAILURE)";
    	}
    	
    	// если результат запроса не задан берем предыдущее значение NTP_LAST_RESULT
    	if (result == 0 && NTP_LAST_RESULT != 0){
    		// Elapsed ms are truncated to whole seconds: a last result of 1000 s and dD of 7300 ms
    		// gives 1007. The base is the last successful request, so truncation does not
    		// accumulate across calls.
    		result = NTP_LAST_RESULT + dD/1000;
    		// NTP_LAST_TIME_CALC - текущее время для процедуры расчета
    		NTP_LAST_TIME_CALC = D;
    	}
    	
    	// Only reached after the survey, so NTP_INFO is filled for the name lookup.
    	if(TRACE)
            Log.i(TAG, "getNetworkTime: "+sDebugMSG+" result="+result+", delta="+dD+", next="+getSortedNTPServerName(NTP_NEXT_SERVER)+", D="+NTP_LAST_TIME_REQUEST);
    	
    	return result;
    }
    
    //-------------------------------------------------------------------
    // первый пуск - разбаловка
    // опрашиваем серверы и ранжируем их по времени отклика
    //-------------------------------------------------------------------
    private static long getNetworkTimeNTPFirstRun() {
        if(TRACE)
            Log.i(TAG, "getNetworkTimeNTPFirstRun()");

        long DMS = (System.nanoTime() / 1000000L);

        // расчитываем скорость
        NTP_INFO = new NTP_SERVER_DELAY_INFO[NTP_TIME_SERVER.length];
        long result = 0;
        for(int J = 0; J < NTP_TIME_SERVER.length; J++) {
            // если набрали NTP_MAX_WORKING_SERVERS работающих - то остальные не опрашиваем
            if (NTP_NEXT_SERVER_MAX == NTP_MAX_WORKING_SERVERS){
                for(int I = J; I < NTP_TIME_SERVER.length; I++)
                    NTP_INFO[I] = new NTP_SERVER_DELAY_INFO(I, 2000L*1000-1);
                break;
            }

            // используемые переменные
            long MS = (System.nanoTime() / 1000000L);

            // результат запроса
            long serverResult = getNetworkTimeProcNTP(NTP_TIME_SERVER[J], NTP_TIMEOUT_MS);

            // дельта во времени
            long dMS = (System.nanoTime() / 1000000L)-MS;

            // не ответивший сервер ставим в конец списка
            if (serverResult == 0)
                dMS = 3000L*1000-1;
            // Each entry keeps its index into NTP_TIME_SERVER, so the name survives sorting.
            NTP_INFO[J] = new NTP_SERVER_DELAY_INFO(J, dMS);

            // сервер ответил
            if (serverResult != 0) {
                NTP_NEXT_SERVER_MAX++;
                result = serverResult;
            }
        }

        // расчитали
        NTP_LAST_TIME_REQUEST = (System.nanoTime() / 1000000L); // новое время запроса
        // The time from the last server that answered, or 0 if none did.
        NTP_LAST_RESULT = result;

        // на всякий случай
        if (NTP_NEXT_SERVER_MAX == 0)
            NTP_NEXT_SERVER_MAX = NTP_TIME_SERVER.length;

        // упорядочиваем ранжированный список серверов
        Arrays.sort(NTP_INFO, new Comparator<NTP_SERVER_DELAY_INFO>() {
            @Override
            public int compare(NTP_SERVER_DELAY_INFO a, NTP_SERVER_DELAY_INFO b) {
                // The int cast holds while delays stay in the millions of ms, as the placeholders
                // do.
                return (int)(a.MS - b.MS);
            }
        });

        if(TRACE)
            Log.i(TAG, "getNetworkTimeNTPFirstRun: delta[0]=" + NTP_INFO[0].MS +", server[0]=" + getSortedNTPServerName(0));

        return result;
    }
    
    
    //-------------------------------------------------------------------
    // SNTP query over UDP (port 123): the server's transmit time in seconds since 1970, 0 on any
    // failure. The "ntp.server" system property (host:port) points every query at that address.
    //-------------------------------------------------------------------
    private static long getNetworkTimeProcNTP(String sServerName, int timeout)
    {
        String server = System.getProperty("ntp.server", sServerName + ":123");
        int colon = server.lastIndexOf(':');
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            socket.connect(InetAddress.getByName(server.substring(0, colon)), Integer.parseInt(server.substring(colon + 1)));
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
            socket.send(new DatagramPacket(buffer, buffer.length));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            // Transmit timestamp: whole seconds since 1900 in bytes 40..43, big-endian.
            long seconds = 0;
            for (int i = 40; i < 44; i++)
                seconds = (seconds << 8) | (buffer[i] & 0xFF);
            if (response.getLength() < 48 || (buffer[0] & 0x07) != 4 || seconds == 0)
                return 0;
            return seconds - 2208988800L;
        } catch (Exception e) {
            if(TRACE)
                Log.i(TAG, "getNetworkTimeProcNTP: " + sServerName + " " + e);
            return 0;
        }
    }
}
