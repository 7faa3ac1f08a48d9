/*
 * Keeps one static list of connection states shared by every instance, and each add or update
 * locks on that list. Register copies dev onto the first stored entry that matches.
 */
package uhf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceInformationTable {

	public static List<AsyncSocketState> _clients = new ArrayList<AsyncSocketState>(1024);
	public DeviceInformationTable(){
		
	}
	public Boolean AddDevice(AsyncSocketState asyncstate) {
		synchronized (_clients) {
			_clients.add(asyncstate);
		}
		return true;
	}
	public void Register(AsyncSocketState asyncstate) {
		synchronized (_clients) {
			// types must be non-null, and for NET so must ip_addr and port, or equals throws.
			if (asyncstate.types.equals("NET")) {
				for (int i = 0; i < _clients.size(); i++) {
					//找到列表中此客户端的信息并更新
					if (asyncstate.ip_addr.equals(_clients.get(i).ip_addr) && asyncstate.port.equals(_clients.get(i).port)) {
						_clients.get(i).dev = asyncstate.dev;
						break;
					}
				}
			} else {
				for (int i = 0; i < _clients.size(); i++) {
					//找到列表中此客户端的信息并更新
					if (Objects.equals(asyncstate.com, _clients.get(i).com)) {
						_clients.get(i).dev = asyncstate.dev;
						break;
					}
				}
			}
		}
	}
}
