/*
 * Builds a DeviceConfiguration from a device description XML stream with an Android pull parser.
 * parse positions the parser on the root tag and calls readDevice, which creates a new
 * configuration in a field; each nested read method then fills that shared field while walking
 * down the tree. Every read method loops until the first end tag at its own level, handles the
 * child tags it knows and passes the others to skip. Both service-command and
 * characteristics-command entries end up in one flat command list.
 */
package com.jalbebex.framework.service.device;

import android.util.Xml;

import com.jalbebex.framework.service.device.model.Attribute;
import com.jalbebex.framework.service.device.model.Command;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceConfigurationXmlParser {
    // We don't use namespaces
    private static final String ns = null;
    /**
     * Device configuration read from the XML: identity, base attributes and commands.
     */
    public static class DeviceConfiguration {
        public String name;
        public String connectivity;
        public String manufacturer;
        public String model;
        public String deviceID;
        public List<Attribute> attributeList;
        public List<Command> commandList;

        /**
         * The lists start empty, so the read methods can always add to them. String fields stay
         * null when their tag is absent.
         */
        private DeviceConfiguration() {
            attributeList = new ArrayList<>();
            commandList = new ArrayList<>();
        }
    }
    /**
     * Set anew at the start of each readDevice call. The helper methods write into it, so they
     * only work inside that walk.
     */
    private DeviceConfiguration deviceConfiguration;

    public DeviceConfiguration parse (InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so tag names are matched by their plain names. The null
            // namespace passed to require is not checked.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Skips the prolog and any whitespace to reach the root start tag. If something else
            // comes first, this throws.
            parser.nextTag();
            return readDevice(parser);
        } finally {
            // The stream is closed whether parsing returns or throws, so the caller must not reuse
            // it.
            in.close();
        }
    }

    // Parses the device tag. Hands id, name, base-attributes and base-commands tags off to their
    // respective read methods. Otherwise, skips the tag.
    private DeviceConfiguration readDevice (XmlPullParser parser) throws XmlPullParserException,
            IOException {
        parser.require(XmlPullParser.START_TAG, ns, "device");
        deviceConfiguration = new DeviceConfiguration();

        // Each child is fully consumed by a read method or by skip, which leave the parser on that
        // child's end tag. So the first END_TAG reached here is the closing tag of device.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("id")) {
                deviceConfiguration.deviceID = readTag(parser, "id");
            } else if (name.equals("name")) {
                deviceConfiguration.name = readTag(parser, "name");
            } else if (name.equals("base-attributes")) {
                readBaseAttributes(parser);
            } else if (name.equals("base-commands")) {
                readBaseCommands(parser);
            } else {
                skip(parser);
            }
        }
        // A later id or name tag overwrites an earlier one, while attributes and commands
        // accumulate.
        return deviceConfiguration;
    }

    // Processes base-attributes tags.
    private void readBaseAttributes (XmlPullParser parser) throws XmlPullParserException,
            IOException {
        parser.require(XmlPullParser.START_TAG, ns, "base-attributes");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("connectivity")) {
                deviceConfiguration.connectivity = readTag(parser, "connectivity");
            } else if (name.equals("manufacturer")) {
                deviceConfiguration.manufacturer = readTag(parser, "manufacturer");
            } else if (name.equals("model")) {
                deviceConfiguration.model = readTag(parser, "model");
            } else if (name.equals("attributes")) {
                readAttributes(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void readBaseCommands (XmlPullParser parser) throws XmlPullParserException,
            IOException {
        parser.require(XmlPullParser.START_TAG, ns, "base-commands");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("service-command")) {
                readServiceCommand(parser);
            } else {
                skip(parser);
            }
        }
    }
    private void readAttributes (XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "attributes");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item")) {
                // Each item element becomes one Attribute that carries only the element's text as
                // its name.
                Attribute attribute = new Attribute();
                attribute.setName(readTag(parser, "item"));
                deviceConfiguration.attributeList.add(attribute);
            } else {
                skip(parser);
            }
        }
    }

    private void readServiceCommand (XmlPullParser parser) throws XmlPullParserException,
            IOException {
        parser.require(XmlPullParser.START_TAG, ns, "service-command");
        Command command = new Command();
        // The command is only added after the closing service-command tag, so a nested
        // characteristics-command is listed first. For example, a service-command holding one
        // characteristics-command yields the characteristics command, then the service command.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("name")) {
                command.setName(readTag(parser, "name"));
            } else if (name.equals("value")) {
                command.setValue(readTag(parser, "value"));
            } else if (name.equals("characteristics-command")) {
                readCharacteristics(parser);
            } else {
                skip(parser);
            }
        }
        deviceConfiguration.commandList.add(command);
    }

    private void readCharacteristics (XmlPullParser parser) throws XmlPullParserException,
            IOException {
        parser.require(XmlPullParser.START_TAG, ns, "characteristics-command");
        // This builds a separate Command rather than attaching it to the enclosing
        // service-command.
        Command command = new Command();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("name")) {
                command.setName(readTag(parser, "name"));
            } else if (name.equals("value")) {
                command.setValue(readTag(parser, "value"));
            } else {
                skip(parser);
            }
        }
        deviceConfiguration.commandList.add(command);
    }


    // reads the text of the given tag between its startTag and endTag
    private String readTag (XmlPullParser parser, String tag) throws IOException,
            XmlPullParserException {
        String result;
        parser.require(XmlPullParser.START_TAG, ns, tag);
        // Afterwards the parser must sit on the matching end tag. An element holding a child tag
        // instead of text fails this require.
        result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    // Extracts the text value of the current tag, or "" if it has none.
    private String readText (XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <name/>, next() returns END_TAG directly. In that case ""
        // is returned and the parser already sits on the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the element's end tag, which readTag then checks.
            parser.nextTag();
        }
        return result;
    }

    private void skip (XmlPullParser parser) throws XmlPullParserException, IOException {
        // skip must start on the start tag that it is discarding.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the open elements. For <a><b/></a> starting at a, the depth goes 1, 2, 1,
        // 0, and the loop stops on a's end tag, leaving the caller's next() to move past it.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
