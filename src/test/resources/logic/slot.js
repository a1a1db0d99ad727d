data.getJSONArray('datas').forEach(function (row) {
	entity.partialSave('t_a', row.put('creator', data.getJSONObject('userData').getString('user')));
});
