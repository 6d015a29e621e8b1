girl 2
