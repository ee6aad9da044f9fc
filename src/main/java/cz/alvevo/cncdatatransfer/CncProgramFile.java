/*
 * Works out which CNC controller a program was written for by scanning the start of its bytes for
 * header patterns. It records the program name found there and turns the collected blocks back
 * into CR LF terminated bytes. parse tries the detectors in a fixed order, and the first match
 * sets programName and type. Once a name is known, later parse calls only continue scanning for
 * further Siemens 810T blocks. The display name and file extension depend on the detected type
 * and, for 810T, on how many blocks were found.
 */
package cz.alvevo.cncdatatransfer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CncProgramFile
{
    /**
     * An empty name means nothing has been detected yet. parse uses this to choose between first
     * detection and continued 810T scanning.
     */
    private String programName = "";
    private CncProgramFile.ControllerType type = CncProgramFile.ControllerType.UNKNOWN;
    private List<String> blocks = new ArrayList<>();
    /**
     * Each 810T scan sets this to the index of the last newline in the text it received, and the
     * next scan starts its own input from that index.
     */
    private int scanPosition = 0;
    private AppSettings settings = AppSettings.getInstance();
    
    public CncProgramFile()
    {
        
    }
    
    public String getExtension()
    {
        if(type == CncProgramFile.ControllerType.SIEMENS810T)
        {
            // A single 810T block gets the configured extension, while several blocks get none, in
            // line with the generic MPF display name.
            if(blocks.size() == 1)
                return "." + settings.fileSettings.getDefaultFileExtension();
            else
                return "";
        }
        else
            return "." + settings.fileSettings.getDefaultFileExtension();
    }
    
    public String getDisplayName()
    {
        if(type == CncProgramFile.ControllerType.SIEMENS810T)
        {
            if(blocks.size() == 1)
                return programName;
            else
                return "MPF";
        }
        else
            return programName;
    }
    
    public CncProgramFile.ControllerType getType()
    {
        return type;
    }
    
    public byte[] toBytes()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        for(String item : blocks)
        {
            try
            {
                // Each block is trimmed and ended with CR LF. writeBytes keeps only the low byte
                // of each char.
                output.writeBytes(item.trim() + "\r\n");
            } catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return UsbSerialConnection.filterBytes(stream.toByteArray());
    }
    
    public String getProgramName()
    {
        return programName;
    }
    
    public boolean hasMultipleBlocks()
    {
        return blocks.size() > 1;
    }
    
    private boolean detectSiemens840D(String text)
    {
        final String tag = "_MPF";
        
        // Example: a header containing %_N_PART1_MPF yields PART1. Names longer than 24 characters
        // are rejected.
        String name = CncProgramFile.extractBetween(text, "%_N_", tag);
        if(!name.isEmpty() && name.length() <= 24)
        {
            programName = name;
            type = CncProgramFile.ControllerType.SIEMENS840D;
            return true;
        }
        return false;
    }
    
    private boolean detectPunchedTape(String text)
    {
        String name;
        // Header lines may end in CR LF or a bare LF. Any CR in the text picks the CR LF form.
        if(text.contains("\r"))
            name = CncProgramFile.extractBetween(text, "%", "\r\n");
        else
            name = CncProgramFile.extractBetween(text, "%", "\n");
        // Each later pattern is tried only when the previous one found nothing or more than four
        // characters.
        if(name.isEmpty() || name.length() > 4)
            name = CncProgramFile.extractBetween(text, "O", "(");
        if(name.isEmpty() || name.length() > 4)
            name = CncProgramFile.extractBetween(text, ":", "(");
        // Fall back to the second line as the program name
        if(name.isEmpty())
        {
            String[] lines = text.split("\n");
            if(lines.length >= 3)
            {
                // Second line with non-printable characters removed, then a leading O dropped, so
                // O1234 becomes 1234. Used only when the text has at least three lines.
                name = lines[1].replaceAll("\\P{Print}", "");
                if(name.length() > 0 && name.startsWith("O"))
                    name = name.substring(1);
            }
        }
        // General numeric
        if(name.length() <= 4 && !name.isEmpty() && CncProgramFile.isNumeric(name))
        {
            // Reached only for one to four characters that parse as an integer. For example, %1234
            // followed by a newline gives 1234.
            programName = name;
            type = CncProgramFile.ControllerType.PUNCHED_TAPE;
            return true;
        }
        else
            return false;
    }
    
    private boolean detectYasnac(String text)
    {
        String name = CncProgramFile.extractBetween(text, "%\r\nO", "(");
        // The second form allows one space after the percent sign.
        if(name.isEmpty())
            name = CncProgramFile.extractBetween(text, "% \r\nO", "(");
        // Unlike punched tape, the name must not parse as an integer. For example, %\r\nOAB12(
        // gives AB12.
        if(name.length() <= 4 && !name.isEmpty() && !CncProgramFile.isNumeric(name))
        {
            programName = name;
            type = CncProgramFile.ControllerType.YASNAC;
            return true;
        }
        return false;
    }
    
    private boolean detectSiemens810T(String text)
    {
        int lastBlock = text.lastIndexOf("\n");
        if(lastBlock < 0)
            return false;
        // The scan starts at the offset left by the previous call, not at this text's last
        // newline.
        String workString = text.substring(scanPosition);
        scanPosition = lastBlock;
        if(!workString.contains("\n"))
            return false;
        
        final String searchPattern = "%MPF";
        int count = 0;
        String block;
        int pos = workString.indexOf(searchPattern);
        while(pos >= 0)
        {
            // Only ten characters from each match are examined, enough for %MPF, up to four digits
            // and CR LF. For example, %MPF12\r\n gives 12.
            int end = pos + 10;
            if(end > workString.length())
                end = workString.length();
            block = CncProgramFile.extractBetween(workString.substring(pos, end), searchPattern, "\r\n");
            block = block.trim();
            if(block.length() <= 4 && !block.isEmpty() && CncProgramFile.isNumeric(block))
            {
                count++;
                // Each accepted block is stored with its prefix, such as %MPF12. The last accepted
                // number becomes the program name, and toBytes writes these blocks out.
                blocks.add(searchPattern + block);
                type = CncProgramFile.ControllerType.SIEMENS810T;
                programName = block;
            }
            // The search continues from one past the match so every later occurrence is checked.
            pos = workString.indexOf(searchPattern, pos + 1);
        }
        return count >= 1;
    }
    
    public void parse(byte[] content)
    {
        // Once a name is known, only an 810T file is scanned further, using the whole content
        // rather than a header. Other types ignore later calls.
        if(programName.isEmpty())
        {
            // First detection looks only at the first 256 bytes, or at the whole content if it is
            // shorter.
            int maxlen = 256;
            int size = content.length;
            if(size < maxlen)
                maxlen = size;
            // Decoded with the platform default charset.
            String header = new String(Arrays.copyOfRange(content, 0, maxlen));
            // Try all methods, first match has priority
            if(
                       !detectSiemens840D(header)
                    && !detectSiemens810T(header)
                    && !detectYasnac(header)
                    && !detectFanuc(header)
                    )
                detectPunchedTape(header);
        }
        else
            if(type == CncProgramFile.ControllerType.SIEMENS810T)
                detectSiemens810T(new String(content));
    }
    
    private boolean detectFanuc(String text)
    {
        String name = CncProgramFile.extractBetween(text, "%\r\n:", "(");
        if(name.isEmpty())
            name = CncProgramFile.extractBetween(text, "% \r\n:", "(");
        if(name.length() <= 4 && !name.isEmpty() && !CncProgramFile.isNumeric(name))
        {
            programName = name;
            type = CncProgramFile.ControllerType.FANUC;
            return true;
        }
        return false;
    }
    
    public static String extractBetween(String text, String start, String end)
    {
        // Returns the text between the first start and the first end after it. The result is empty
        // when either is missing or when end follows start directly, because the index must be
        // above zero. For example, ("%1234\n", "%", "\n") gives 1234.
        if(text.contains(start) && text.contains(end))
        {
            String sub = text.substring(text.indexOf(start) + start.length());
            if(sub.indexOf(end) > 0)
                return sub.substring(0, sub.indexOf(end));
        }
        return "";
    }
    
    public static Boolean isNumeric(String str)
    {
        try
        {
            // Integer.valueOf accepts a sign, so -12 counts as numeric. Values outside the int
            // range throw and give false.
            Integer val = Integer.valueOf(str);
            if(val != null)
                return true;
        } catch(NumberFormatException ex)
        {
            return false;
        }
        return false;
    }
    
    /**
     * UNKNOWN is the state until a detector matches.
     */
    public enum ControllerType
    {
        SIEMENS840D,
        SIEMENS810T,
        YASNAC,
        FANUC,
        PUNCHED_TAPE,
        UNKNOWN
        ;
    }
}
